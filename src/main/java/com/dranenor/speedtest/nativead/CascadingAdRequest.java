package com.dranenor.speedtest.nativead;

import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.dranenor.framework.Listener;
import com.dranenor.framework.Scheduler;
import com.dranenor.speedtest.nativead.google.DfpNativeAd;

import java.util.LinkedList;
import java.util.List;

/**
 * Request that executes a sequence of requests.
 * Execution is done 1 at a time.
 * Each item tried once.
 * Moves to the next item after a failure if cascading is allowed.
 * Fails when all are exhausted.
 */
public class CascadingAdRequest extends AbstractAdRequest implements Listener<AdRequest>, Runnable {

    private final static String TAG = CascadingAdRequest.class.getSimpleName();

    /**
     * A private copy, so removing entries never changes the caller's list.
     */
    private final LinkedList<AdRequest> pendingRequests;
    private final Scheduler scheduler;

    private AdRequest currentRequest;

    public CascadingAdRequest(Scheduler scheduler, AdTracker tracker, List<AdRequest> requests) {
        super(tracker);
        this.scheduler = scheduler;
        pendingRequests = new LinkedList<AdRequest>(requests);
    }

    @Override
    protected void onStart() {
        // With no inner requests the posted run still happens and fails the cascade.
        if (pendingRequests.isEmpty()) {
            getTracker().track(AdEvent.CascNoInnerRequests);
        }
        // Deferred through the scheduler because complete and fail throw if called before start
        // has returned.
        scheduler.post(this);
    }

    /**
     * Start the next pending request, or fail when none is left.
     */
    private void startNextRequest() {
        if (pendingRequests.isEmpty()) {
            Log.d(TAG, "No more request to try");
            fail();
        } else {
            // Removed before starting, so each request is tried once and the cascade ends when the
            // list is empty.
            currentRequest = pendingRequests.removeFirst();
            currentRequest.setCallback(this);
            Log.d(TAG, "Fetching: " + currentRequest);
            currentRequest.start();
        }
    }

    @Override
    public void onEvent(AdRequest obj) {
        // Callbacks from any request other than the current one are ignored.
        if (currentRequest == obj) {
            AdRequest request = currentRequest;
            // Cleared before complete, fail or the next start, which all call out to other code.
            currentRequest = null;
            Log.d(TAG, "Request complete: " + obj.getState());
            if (obj.getState() == AdRequestState.Done_Ok) {
                complete(request.getAd());
            } else if (allowsCascade(request)) {
                startNextRequest();
            } else {
                Log.d(TAG, "Cascading not allowed, aborting");
                fail();
            }
        }
    }

    /**
     * Whether a failed request lets the cascade go on to the next one.
     * Only DFP ads can forbid it.
     */
    private boolean allowsCascade(AdRequest obj) {
        boolean okay = true;
        if (obj instanceof DfpNativeAd) {
            DfpNativeAd ad = (DfpNativeAd) obj;
            // The DFP ad decides whether the next source may be tried after it fails.
            okay = ad.isNoFill();
        }
        return okay;
    }

    @Override
    public void run() {
        startNextRequest();
    }

    public static AdTracker createCascadeTracker(GoogleAnalyticsTracker analytics) {
        // Events from this tracker carry the source "Casc", for example
        // "NativeAd:Casc:AdFetchFail".
        AdTracker tracker = new AnalyticsAdTracker(analytics, "Casc");
        return tracker;
    }

}
