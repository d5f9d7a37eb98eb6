package com.dranenor.speedtest.nativead;

/**
 * AdPolicy holds one listener; setListener(null) removes it.
 */
public interface AdPolicyListener {

    /**
     * Called when an ad fetch should be started.
     */
    void requestAd();

    /**
     * Called when the current ad should be dropped.
     */
    void invalidateAd();

    /**
     * An ad is ready for display.
     */
    void onAdReady();

}
