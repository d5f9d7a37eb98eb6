package com.dranenor.speedtest.nativead;

import com.dranenor.framework.Listener;

/**
 * Interface used to fetch an ad.
 */
public interface AdRequest {

    void setCallback(Listener<AdRequest> callback);

    AdRequestState getState();

    void start();

    /**
     * Readable only after the state reaches a Done value.
     */
    NativeAd getAd();
}
