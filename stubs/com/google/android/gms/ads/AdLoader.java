// Stand-in for the Google Mobile Ads SDK: the native ad loader. It fetches nothing; loadAd delivers
// one plain content ad for the ad unit, with a solid-colour placeholder image, posted to the main
// thread after loadAd has returned.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public class AdLoader {

    private final Context context;
    private final String adUnitId;
    private final NativeContentAd.OnContentAdLoadedListener contentAdListener;

    private AdLoader(Builder builder) {
        this.context = builder.context;
        this.adUnitId = builder.adUnitId;
        this.contentAdListener = builder.contentAdListener;
    }

    /**
     * The request is ignored; in the Mobile Ads SDK it carries the targeting and test-device
     * settings used for the fetch.
     */
    public void loadAd(PublisherAdRequest request) {
        if (contentAdListener == null) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(240, 125, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        final NativeContentAd ad =
                new NativeContentAd(adUnitId, new BitmapDrawable(context.getResources(), bitmap));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                contentAdListener.onContentAdLoaded(ad);
            }
        });
    }

    public static class Builder {

        private final Context context;
        private final String adUnitId;
        private NativeContentAd.OnContentAdLoadedListener contentAdListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            this.contentAdListener = listener;
            return this;
        }

        /** Kept for the app's calls; the stand-in never reports a failure. */
        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
