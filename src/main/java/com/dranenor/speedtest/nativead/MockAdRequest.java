/*
 * Fake request that finishes two seconds after start, delivering a SimpleNativeAd or failing as
 * set by setSucceed.
 */
package com.dranenor.speedtest.nativead;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.dranenor.framework.Scheduler;

public class MockAdRequest extends AbstractAdRequest implements Runnable {

    private final static String TAG = "Mock";

    private final static int TIMEOUT_MS = 2000;

    private final Scheduler scheduler;
    private boolean succeed;

    public MockAdRequest(Scheduler scheduler, AdTracker tracker) {
        super(tracker);
        this.scheduler = scheduler;
        succeed = true;
    }

    public MockAdRequest(Scheduler scheduler, GoogleAnalyticsTracker analytics) {
        this(scheduler, new AnalyticsAdTracker(analytics, TAG));
    }

    public void setSucceed(boolean succeed) {
        // The outcome is fixed before start; changing it afterwards throws.
        if (getState() != AdRequestState.Idle) {
            throw new IllegalStateException("Request not idle");
        }
        this.succeed = succeed;
    }

    @Override
    public void run() {
        // Throws if the posted task runs while the request is not Active.
        if (getState() != AdRequestState.Active) {
            throw new IllegalStateException("Request not active");
        }
        if (succeed) {
            complete(createAd());
        } else {
            fail();
        }
    }

    @Override
    protected void onStart() {
        // Reporting from a delayed task means complete and fail run after start has marked the
        // request as started.
        scheduler.postDelayed(this, TIMEOUT_MS);
    }

    private NativeAd createAd() {
        return new SimpleNativeAd(getTracker());
    }

}
