/*
 * Wraps a loaded Google content ad and its tracker as a BaseNativeAd. createView succeeds only
 * once per instance: the created flag makes a second call throw IllegalStateException, so each ad
 * backs one GoogleContentAdView.
 */
package com.dranenor.speedtest.nativead.google;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.dranenor.speedtest.nativead.AdTracker;
import com.dranenor.speedtest.nativead.BaseNativeAd;
import com.dranenor.speedtest.nativead.NativeAdView;

public class DfpContentAd extends BaseNativeAd {

    private boolean created = false;
    protected final NativeContentAd contentAd;

    public DfpContentAd(AdTracker tracker, NativeContentAd contentAd) {
        super(tracker);
        this.contentAd = contentAd;
    }

    @Override
    public NativeAdView createView() {
        if (created) {
            throw new IllegalStateException("UI already created");
        }
        created = true;
        return new GoogleContentAdView(tracker, contentAd);
    }
}
