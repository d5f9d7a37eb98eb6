/*
 * Placeholder ad that creates a default view once and reports viewed on its first show.
 */
package com.dranenor.speedtest.nativead;

/**
 * Dummy ad to replace the real behavior.
 */
public class SimpleNativeAd extends BaseNativeAd {

    private boolean created;
    private boolean reported;

    public SimpleNativeAd(AdTracker tracker) {
        super(tracker);
        created = false;
        reported = false;
    }

    @Override
    public NativeAdView createView() {
        if (created) {
            throw new IllegalStateException("Already created");
        }
        created = true;
        return new DefaultNativeAdView();
    }

    @Override
    public void onShown() {
        super.onShown();
        // The base class tracks shown or reshown on every show; viewed is sent only once per ad.
        if (!reported) {
            reported = true;
            notifyViewed();

        }

    }
}
