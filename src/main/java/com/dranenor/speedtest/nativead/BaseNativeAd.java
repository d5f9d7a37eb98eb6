package com.dranenor.speedtest.nativead;

/**
 * Base NativeAd that records shown/hidden/clicked events.
 * Subclasses create the NativeAdView.
 */
public abstract class BaseNativeAd implements NativeAd {

    protected final AdTracker tracker;
    private boolean shown;

    public abstract NativeAdView createView();

    public BaseNativeAd(AdTracker tracker) {
        this.tracker = tracker;
        shown = false;
    }

    @Override
    public void onShown() {
        // The first show tracks AdShown; every later show tracks AdReShown.
        if (!shown) {
            shown = true;
            tracker.track(AdEvent.AdShown);
        } else {
            tracker.track(AdEvent.AdReShown);
        }
    }

    @Override
    public void onHidden() {
        tracker.track(AdEvent.AdHidden);
    }

    @Override
    public void onClicked() {
        tracker.track(AdEvent.AdClicked);
    }

    @Override
    public void onDisposed() {
    }

    /**
     * Notify of the ad being displayed. This is called by the derived classes
     * when they determine that the ad should be counted as being viewed.
     */
    protected void notifyViewed() {
        // Sent with a null label.
        tracker.trackWithLabel(AdEvent.AdViewed, null);
    }
}
