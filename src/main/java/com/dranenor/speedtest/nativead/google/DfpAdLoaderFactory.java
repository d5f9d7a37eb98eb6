/*
 * Creates Google AdLoader instances; createLoader registers one listener both for content-ad loads
 * and for general ad events such as load failures, using a builder from the overridable
 * newBuilder.
 */
package com.dranenor.speedtest.nativead.google;

import android.content.Context;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdLoader.Builder;

public class DfpAdLoaderFactory {
    protected DfpAdLoaderFactory() {
    }

    public Builder newBuilder(Context context, String adUnitId) {
        return new Builder(context, adUnitId);
    }

    public AdLoader createLoader(Context context, String adUnitId, DfpAdListener listener) {
        return newBuilder(context, adUnitId).forContentAd(listener).withAdListener(listener).build();
    }
}
