// Stand-in for the MoPub native ads SDK: a native ad request. It fetches nothing; makeRequest
// delivers one plain ad naming the ad unit, posted to the main thread after makeRequest returns.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPubNative {

    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void makeRequest() {
        final NativeResponse response = new NativeResponse(adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeLoad(response);
            }
        });
    }

    public interface MoPubNativeNetworkListener {

        void onNativeLoad(NativeResponse response);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
