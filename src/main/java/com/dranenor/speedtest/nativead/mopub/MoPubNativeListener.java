/*
 * Receives MoPub load and fail callbacks for one fetcher. Callbacks that arrive while
 * makeRequest() is still running are re-posted to the scheduler and handled later. Otherwise only
 * the fetcher's current listener acts: it clears the request, then completes or fails the fetcher.
 */
package com.dranenor.speedtest.nativead.mopub;

import android.util.Log;

import com.mopub.nativeads.MoPubNative.MoPubNativeNetworkListener;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.NativeResponse;
import com.dranenor.speedtest.nativead.AdEvent;

public class MoPubNativeListener implements MoPubNativeNetworkListener {

    final MoPubFetcher fetcher;

    protected MoPubNativeListener(MoPubFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void onNativeLoad(NativeResponse response) {

        if (fetcher.requesting) {

            // Avoid insta-callback.
            fetcher.scheduler.post(new NativeLoadRunnable(this, response));

        } else if (this == fetcher.listener) {

            // Clearing first makes this listener stale, so any further callback from it falls
            // through both branches.
            fetcher.clearRequest();

            fetcher.complete(new MoPubLoadedAd(fetcher.getTracker(), response));
        }


    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {

        if (fetcher.requesting) {


            // Avoid insta-callback
            fetcher.scheduler.post(new NativeFailRunnable(this, errorCode));

        } else if (this == fetcher.listener) {

            fetcher.clearRequest();

            Log.i("MoPub", "MoPub request failed: " + errorCode);

            // Empty responses and no-fill count as NoFill. Other codes are tracked as MoPubError,
            // labelled with the code's text, or with a null label when the code is null.
            if (NativeErrorCode.EMPTY_AD_RESPONSE == errorCode
                    || NativeErrorCode.NETWORK_NO_FILL == errorCode) {

                fetcher.getTracker().track(AdEvent.NoFill);

            } else {

                String errorMessage = (errorCode == null ? null : errorCode.toString());
                fetcher.getTracker().trackWithLabel(AdEvent.MoPubError, errorMessage);
            }

            fetcher.fail();
        }
    }

}
