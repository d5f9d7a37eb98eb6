/*
 * Starts one MoPub native request per onStart, each with a fresh listener that reports back to
 * this fetcher. The requesting flag is true only while makeRequest() runs, so the listener can
 * defer callbacks delivered synchronously. clearRequest drops the listener and the request once a
 * result is handled, and later callbacks from that listener are then ignored.
 */
package com.dranenor.speedtest.nativead.mopub;

import android.content.Context;

import com.mopub.nativeads.MoPubNative;
import com.dranenor.framework.Scheduler;
import com.dranenor.speedtest.nativead.AbstractAdRequest;
import com.dranenor.speedtest.nativead.AdTracker;

public class MoPubFetcher extends AbstractAdRequest {

    private final Context context;
    MoPubNativeListener listener;
    private MoPubNative nativeRequest;
    final Scheduler scheduler;
    boolean requesting = false;

    protected MoPubFetcher(Context context, Scheduler scheduler, AdTracker tracker) {
        super(tracker);
        this.context = context;
        this.scheduler = scheduler;
    }

    @Override
    protected void onStart() {

        listener = new MoPubNativeListener(this);

        nativeRequest = createMoPubNative(
                context,
                "YOUR_MOPUB_AD_UNIT_ID", listener
        );

        try {
            requesting = true;
            nativeRequest.makeRequest();
        } finally {
            requesting = false;
        }

    }

    protected MoPubNative createMoPubNative(
            Context context, String adUnitId, MoPubNativeListener listener) {

        return new MoPubNative(context, adUnitId, listener);
    }

    final void clearRequest() {
        listener = null;
        nativeRequest = null;
    }
}
