/*
 * Holds one MoPub response and turns it into a single MoPubAdView. createView hands the response
 * over and nulls the field, and a second call throws.
 */
package com.dranenor.speedtest.nativead.mopub;

import com.mopub.nativeads.NativeResponse;
import com.dranenor.speedtest.nativead.AdTracker;
import com.dranenor.speedtest.nativead.BaseNativeAd;
import com.dranenor.speedtest.nativead.NativeAdView;

public class MoPubLoadedAd extends BaseNativeAd {

    protected NativeResponse response;
    private boolean uiCreated = false;

    public MoPubLoadedAd(AdTracker tracker, NativeResponse response) {
        super(tracker);
        this.response = response;
    }

    @Override
    public NativeAdView createView() {

        if (uiCreated) {
            throw new IllegalStateException("UI already created");
        }

        uiCreated = true;

        NativeResponse r = response;
        response = null;

        return new MoPubAdView(tracker, r);
    }
}
