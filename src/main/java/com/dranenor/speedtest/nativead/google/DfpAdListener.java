/*
 * Receives Google ad loader callbacks for one DfpNativeAd. Each callback acts only while this
 * instance is still the owner's listener. It clears the owner's loader, then either records
 * no-fill or a labelled DfpError and calls fail, or wraps the loaded content ad in a DfpContentAd
 * and calls complete.
 */
package com.dranenor.speedtest.nativead.google;

import android.util.Log;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAd.OnContentAdLoadedListener;
import com.google.android.gms.ads.AdListener;
import com.dranenor.speedtest.nativead.AdEvent;

public class DfpAdListener extends AdListener implements OnContentAdLoadedListener {

    final DfpNativeAd owner;

    protected DfpAdListener(DfpNativeAd owner) {
        this.owner = owner;
    }

    @Override
    public void onAdFailedToLoad(int error) {
        // Ignore if listener is swapped
        if (this == owner.listener) {
            Log.d("Dfp", "Ad fetch failed: " + error);
            // clearLoader nulls owner.listener, so any later callback to this instance is dropped.
            owner.clearLoader();
            // 3 is the "no fill" error code
            if (error == 3) {
                owner.noFill = true;
                owner.getTracker().track(AdEvent.NoFill);
            } else {
                owner.getTracker().trackWithLabel(AdEvent.DfpError, String.valueOf(error));
            }
            owner.fail();
        }
    }

    @Override
    public void onContentAdLoaded(NativeContentAd ad) {
        // Ignore if listener is swapped
        if (this == owner.listener) {
            Log.d("Dfp", "Ad retrieved");
            owner.clearLoader();
            owner.complete(new DfpContentAd(owner.getTracker(), ad));
        }
    }
}
