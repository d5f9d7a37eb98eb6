/*
 * Displays a Google native content ad as its main image plus a dismiss button, using the
 * native_ad_content_directsold layout. onViewCreated looks up both views in the created view and
 * sets the ad image. bindListeners and unbindListeners attach and detach this object as their
 * click listener. A click on the image notifies the base class, tracks AdClicked and forwards the
 * click to the ad; any other click counts as a dismiss. The first show records one impression.
 */
package com.dranenor.speedtest.nativead.google;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.dranenor.speedtest.nativead.AdEvent;
import com.dranenor.speedtest.nativead.AdTracker;
import com.dranenor.speedtest.nativead.NativeAdView;
import com.yuelong.wangsuceshi.R;

public class GoogleContentAdView extends NativeAdView implements View.OnClickListener {

    private ImageView imageView;
    private View dismissButton;
    private final NativeContentAd nativeAd;
    private final AdTracker eventSink;
    private boolean impressionRecorded = false;

    public GoogleContentAdView(AdTracker eventSink, NativeContentAd nativeAd) {
        super(R.layout.native_ad_content_directsold);
        this.eventSink = eventSink;
        this.nativeAd = nativeAd;
    }

    @Override
    protected void onViewCreated(View view) {
        imageView = (ImageView) view.findViewById(R.id.ad_main_img);
        dismissButton = view.findViewById(R.id.native_ad_btn_dismiss);
        imageView.setImageDrawable(nativeAd.getImage());
    }

    @Override
    public void show(ViewGroup parent) {
        super.show(parent);
        // The flag keeps later show calls, such as re-showing after a hide, from recording a
        // second impression or AdViewed event.
        if (!impressionRecorded) {
            impressionRecorded = true;
            nativeAd.recordImpression();
            eventSink.track(AdEvent.AdViewed);
        }
    }

    @Override
    protected void bindListeners() {
        imageView.setOnClickListener(this);
        dismissButton.setOnClickListener(this);
    }

    @Override
    protected void unbindListeners() {
        imageView.setOnClickListener(null);
        dismissButton.setOnClickListener(null);
    }

    @Override
    public void onClick(View clicked) {
        if (clicked == imageView) {
            notifyClicked();
        } else {
            notifyDismissed();
        }
    }

    @Override
    protected void notifyClicked() {
        super.notifyClicked();
        eventSink.track(AdEvent.AdClicked);
        nativeAd.performClick(1005);
    }
}
