// Stand-in for the InMobi 4.x SDK: a native ad. It fetches nothing; loadAd reports no fill,
// posted to the main thread after loadAd has returned.
package com.inmobi.monetization;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.HashMap;

public class IMNative {

    private final IMNativeListener listener;

    public IMNative(IMNativeListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeRequestFailed(IMErrorCode.NO_FILL);
            }
        });
    }

    /** The ad's JSON content; there is none, as no ad is ever loaded. */
    public String getContent() {
        return null;
    }

    public void attachToView(ViewGroup view) {
    }

    public void detachFromView() {
    }

    public void handleClick(HashMap<String, String> params) {
    }
}
