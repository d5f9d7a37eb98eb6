package com.dranenor.speedtest.nativead;

/**
 * The ad is displayed within a group and contains all the state for the ad.
 *
 */
public interface NativeAd {

    /**
     * Get the view to display.
     */
    NativeAdView createView();

    /**
     * The ad has been shown to the user.
     */
    void onShown();

    /**
     * The ad is no longer on screen.
     */
    void onHidden();

    /**
     * The ad has been clicked.
     * The ad shouldn't be displayed again.
     */
    void onClicked();

    /**
     * The ad has been disposed by the app.
     * This is a notification only.
     * The app is done with the ad.
     */
    void onDisposed();

}
