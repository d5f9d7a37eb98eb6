// Stand-in for the InMobi 4.x SDK: listener for a native ad request.
package com.inmobi.monetization;

public interface IMNativeListener {

    void onNativeRequestSucceeded(IMNative nativeAd);

    void onNativeRequestFailed(IMErrorCode errorCode);
}
