package com.dranenor.speedtest.nativead;

/**
 * Listener for actions taken on an ad display.
 */
public interface AdDisplayListener {

    /**
     * The ad has been clicked by the user.
     */
    void onAdClicked();

    /**
     * The close button was pushed.
     */
    void onAdDismissed();

}
