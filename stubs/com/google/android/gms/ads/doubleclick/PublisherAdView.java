// Stand-in for the Google Mobile Ads SDK: the DFP banner view. loadAd fetches nothing; it shows a
// plain grey child that reads "Ad" and the ad unit id. Pause, resume and destroy are written to
// android.util.Log (tag "PublisherAdView").
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

    private static final String TAG = "PublisherAdView";

    private String adUnitId;

    public PublisherAdView(Context context) {
        super(context);
    }

    /**
     * The sizes are ignored here; the real view uses them to choose which ad sizes it may request.
     */
    public void setAdSizes(AdSize... adSizes) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd(PublisherAdRequest request) {
        removeAllViews();
        TextView banner = new TextView(getContext());
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setTextColor(Color.DKGRAY);
        banner.setGravity(Gravity.CENTER);
        banner.setText("Ad " + adUnitId);
        addView(banner, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void resume() {
        Log.i(TAG, "resume adUnit=" + adUnitId);
    }

    public void pause() {
        Log.i(TAG, "pause adUnit=" + adUnitId);
    }

    public void destroy() {
        Log.i(TAG, "destroy adUnit=" + adUnitId);
        removeAllViews();
    }
}
