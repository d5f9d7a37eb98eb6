/*
 * Used in place of the real fetcher when the InMobi SDK did not initialize. Each run tracks
 * InMobiNotInitialized and then fails the request.
 */
package com.dranenor.speedtest.nativead.inmobi;

import android.util.Log;

import com.dranenor.framework.Scheduler;
import com.dranenor.speedtest.nativead.AbstractAdRequest;
import com.dranenor.speedtest.nativead.AdEvent;
import com.dranenor.speedtest.nativead.AdTracker;

public class InMobiNotInitializedFetcher extends AbstractAdRequest implements Runnable {

    private static final String logTag = InMobiNotInitializedFetcher.class.getSimpleName();

    private final Scheduler scheduler;

    public InMobiNotInitializedFetcher(Scheduler scheduler, AdTracker tracker) {
        super(tracker);

        this.scheduler = scheduler;
    }

    @Override
    protected void onStart() {
        // The failure is posted rather than raised inside onStart, so listeners hear of it on a
        // later scheduler turn instead of during start.
        scheduler.post(this);
    }

    @Override
    public void run() {
        Log.i(logTag, "Ad fetch failed. InMobi not initialized");
        getTracker().track(AdEvent.InMobiNotInitialized);
        fail();
    }
}
