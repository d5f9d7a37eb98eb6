/*
 * Builds DfpNativeAd requests for an ad unit and returns them as AdRequest; the protected
 * constructor limits creation to this package and subclasses.
 */
package com.dranenor.speedtest.nativead.google;

import android.content.Context;

import com.dranenor.speedtest.nativead.AdRequest;
import com.dranenor.speedtest.nativead.AdTracker;

public class DfpAdFactory {

    protected DfpAdFactory() {
    }

    public AdRequest createAd(Context context, AdTracker tracker, DfpTargeting targeting,
            String adUnitId) {
        return new DfpNativeAd(context, tracker, targeting, adUnitId);
    }
}
