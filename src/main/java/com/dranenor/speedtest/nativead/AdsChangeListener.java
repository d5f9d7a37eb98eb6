package com.dranenor.speedtest.nativead;

/**
 * Fired when the displayed ad is dropped, clicked or disposed, or a fetched ad becomes ready.
 */
public interface AdsChangeListener {

    /**
     * The ad state has changed.
     */
    void onAdsChanged();

}
