// Stand-in for the Google Mobile Ads SDK: a content ad made by the stand-in AdLoader. Its image is a
// solid-colour placeholder; impressions and clicks are only logged.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.util.Log;

public class NativeContentAd {

    private static final String TAG = "NativeContentAd";

    private final String adUnitId;
    private final Drawable image;

    public NativeContentAd(String adUnitId, Drawable image) {
        this.adUnitId = adUnitId;
        this.image = image;
    }

    public Drawable getImage() {
        return image;
    }

    public void recordImpression() {
        Log.i(TAG, "recordImpression adUnit=" + adUnitId);
    }

    public void performClick(int assetId) {
        Log.i(TAG, "performClick adUnit=" + adUnitId + " asset=" + assetId);
    }

    public interface OnContentAdLoadedListener {

        void onContentAdLoaded(NativeContentAd ad);
    }
}
