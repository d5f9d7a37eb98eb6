/*
 * Replays a deferred MoPub failure through the listener's onNativeFail on a later scheduler turn,
 * after the fetcher has left makeRequest.
 */
package com.dranenor.speedtest.nativead.mopub;

import com.mopub.nativeads.NativeErrorCode;

class NativeFailRunnable implements Runnable {

    final MoPubNativeListener listener;
    final NativeErrorCode errorCode;

    NativeFailRunnable(MoPubNativeListener listener, NativeErrorCode code) {
        this.listener = listener;
        this.errorCode = code;
    }

    @Override
    public void run() {
        listener.onNativeFail(errorCode);
    }
}
