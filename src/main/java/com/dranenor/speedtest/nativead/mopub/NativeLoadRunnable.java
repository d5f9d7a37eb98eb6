/*
 * Replays a deferred MoPub load through the listener's onNativeLoad on a later scheduler turn,
 * after the fetcher has left makeRequest.
 */
package com.dranenor.speedtest.nativead.mopub;

import com.mopub.nativeads.NativeResponse;

class NativeLoadRunnable implements Runnable {

    final MoPubNativeListener listener;
    final NativeResponse response;

    NativeLoadRunnable(MoPubNativeListener listener, NativeResponse response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        listener.onNativeLoad(response);
    }
}
