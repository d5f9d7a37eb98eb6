/*
 * Holds one fetched InMobi ad and hands its content to exactly one view, because createView
 * transfers ownership by nulling the field. onShown reports the view event to the tracker only on
 * the first showing.
 */
package com.dranenor.speedtest.nativead.inmobi;

import com.dranenor.speedtest.nativead.AdTracker;
import com.dranenor.speedtest.nativead.BaseNativeAd;
import com.dranenor.speedtest.nativead.NativeAdView;

public class InMobiLoadedAd extends BaseNativeAd {

    private NativeAdContent content;
    private boolean reported = false;

    public InMobiLoadedAd(AdTracker tracker, NativeAdContent content) {
        super(tracker);
        this.content = content;
    }

    @Override
    public void onShown() {

        super.onShown();

        // Report the view only once
        if (!reported) {

            reported = true;

            notifyViewed();
        }
    }

    @Override
    public NativeAdView createView() {

        if (content == null) {

            throw new IllegalStateException("Ad content missing");
        }

        // For example, the first call returns a view; a second call finds content null and throws.
        NativeAdContent given = content;
        content = null;

        return createAdView(given);
    }

    protected InMobiAdView createAdView(NativeAdContent content) {
        return new InMobiAdView(content);
    }

    /**
     * Returns null once createView has run.
     */
    protected NativeAdContent getContent() {
        return content;
    }
}
