/*
 * Holds the shared lifecycle of an ad fetch. start moves an Idle request to Active, tracks the
 * fetch begin and calls the subclass's onStart. The subclass later reports the outcome with
 * complete or fail, which set the final state, track it and notify the single callback. getAd can
 * only be read once one of the two Done states is reached.
 */
package com.dranenor.speedtest.nativead;

import com.dranenor.framework.Listener;

/**
 * Base class for AdRequest methods that handles the callbacks and returning of a NativeAd.
 */
public abstract class AbstractAdRequest implements AdRequest {

    private NativeAd ad;
    private Listener<AdRequest> callback;
    private AdRequestState state;
    /**
     * Set only after onStart returns, so complete or fail called from inside onStart throws;
     * results must arrive later.
     */
    private boolean started;
    private final AdTracker tracker;

    protected AbstractAdRequest(AdTracker tracker) {
        this.state = AdRequestState.Idle;
        this.started = false;
        this.tracker = tracker;
    }

    /**
     * Sets the callback notified when the request is done.
     */
    @Override
    public void setCallback(Listener<AdRequest> callback) {
        this.callback = callback;
    }

    @Override
    public AdRequestState getState() {
        return state;
    }

    @Override
    public void start() {
        // A request runs once; a second start throws, even after the request is done.
        if (state != AdRequestState.Idle) {
            throw new IllegalStateException("Request not idle");
        }
        state = AdRequestState.Active;
        tracker.track(AdEvent.AdFetchBegin);
        onStart();
        started = true;
    }

    @Override
    public NativeAd getAd() {
        if (state != AdRequestState.Done_Ok && state != AdRequestState.Done_Error) {
            throw new IllegalStateException("Request not done");
        }
        // Null after fail, since only complete stores an ad.
        return ad;
    }

    protected abstract void onStart();

    public AdTracker getTracker() {
        return tracker;
    }

    public void complete(NativeAd ad) {
        if (!started) {
            throw new IllegalStateException("Called sync to execute()");
        } else if (ad == null) {
            throw new NullPointerException("native ad is null");
        }
        state = AdRequestState.Done_Ok;
        this.ad = ad;
        tracker.track(AdEvent.AdFetchOk);
        notifyCallback();
    }

    public void fail() {
        if (!started) {
            throw new IllegalStateException("Called sync to execute()");
        }
        state = AdRequestState.Done_Error;
        tracker.track(AdEvent.AdFetchFail);
        notifyCallback();
    }

    private void notifyCallback() {
        if (callback != null) {
            callback.onEvent(this);
        }
    }

}
