/*
 * Renders a MoPub native response. onViewCreated fills the texts and lets the response load the
 * icon and main images into their views. The first show records one impression with MoPub and
 * tracks AdViewed. Clicks forward to the response the container captured before the base click
 * handling runs.
 */
package com.dranenor.speedtest.nativead.mopub;

import android.view.View;
import android.view.ViewGroup;

import com.mopub.nativeads.NativeResponse;
import com.dranenor.speedtest.nativead.AdEvent;
import com.dranenor.speedtest.nativead.AdTracker;
import com.dranenor.speedtest.nativead.DefaultNativeAdView;

public class MoPubAdView extends DefaultNativeAdView {

    private final AdTracker tracker;
    private final NativeResponse response;
    private boolean impressionRecorded = false;

    public MoPubAdView(AdTracker tracker, NativeResponse response) {
        this.tracker = tracker;
        this.response = response;
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);

        headerView.setText(response.getTitle());
        descriptionView.setText(response.getText());
        installButton.setText(response.getCallToAction());

        response.loadIconImage(iconView);
        response.loadMainImage(mainImageView);
    }

    @Override
    public void show(ViewGroup containerView) {
        super.show(containerView);

        if (!impressionRecorded) {
            impressionRecorded = true;
            response.recordImpression(containerView);
            tracker.track(AdEvent.AdViewed);
        }

    }

    @Override
    protected void notifyClicked() {
        // Captured before super.notifyClicked(), so the response gets the container held at click
        // time. No click is forwarded when there is none.
        ViewGroup c = container;
            super.notifyClicked();
        if (c != null) {
            response.handleClick(c);
        }
    }

}
