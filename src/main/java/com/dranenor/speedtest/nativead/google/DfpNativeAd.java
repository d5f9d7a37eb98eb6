/*
 * Loads one DFP native content ad as an AbstractAdRequest. When the base class calls onStart, a
 * fresh DfpAdListener is built into an AdLoader. A publisher request carrying targeting extras,
 * plus the location when its source is GPS, is then sent. The listener's callbacks later clear the
 * loader and report the outcome through complete or fail.
 */
package com.dranenor.speedtest.nativead.google;

import android.content.Context;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder;
import com.dranenor.speedtest.nativead.AbstractAdRequest;
import com.dranenor.speedtest.nativead.AdTracker;

public class DfpNativeAd extends AbstractAdRequest {
    private static final String TAG = "Dfp";

    private final DfpTargeting targeting;

    private final String adUnitId;

    private AdLoader adLoader;
    private final Context context;
    private final DfpAdLoaderFactory loaderFactory;
    /**
     * Package-visible so DfpAdListener can check it is still current; creating a new one or
     * nulling it makes callbacks from an older listener be ignored.
     */
    DfpAdListener listener;
    /**
     * Written by DfpAdListener on a no-fill failure and read through isNoFill(). Being
     * volatile makes that write visible across threads.
     */
    volatile boolean noFill = false;

    protected DfpNativeAd(Context context, DfpAdLoaderFactory loaderFactory,
                          AdTracker tracker, DfpTargeting targeting, String adUnitId) {
        super(tracker);
        this.context = context;
        this.loaderFactory = loaderFactory;
        this.targeting = targeting;
        this.adUnitId = adUnitId;
    }

    public DfpNativeAd(Context context, AdTracker tracker, DfpTargeting targeting,
                       String adUnitId) {
        // Uses the default loader factory; the protected constructor lets another factory be
        // passed in.
        this(context, new DfpAdLoaderFactory(), tracker, targeting, adUnitId);
    }

    public boolean isNoFill() {
        return noFill;
    }

    @Override
    protected void onStart() {
        listener = new DfpAdListener(this);
        adLoader = createAdLoader(context, adUnitId, listener);
        Builder builder = new Builder();
        targeting.addTargeting(builder);
        targeting.addLocation(builder);
        adLoader.loadAd(builder.build());
    }

    protected DfpAdListener getListener() {
        return listener;
    }

    private AdLoader createAdLoader(Context context, String adUnitId, DfpAdListener listener) {
        return loaderFactory.createLoader(context, adUnitId, listener);
    }

    final void clearLoader() {
        listener = null;
        adLoader = null;
    }
}
