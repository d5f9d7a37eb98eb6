/*
 * Renders an InMobi native ad from prefetched content. onViewCreated fills the texts from the
 * metadata and sets images from the decoded bytes, then waits for the layout's fixed-height event
 * before attaching the SDK ad to the view. attach and onShutdown pair through the attached flag,
 * so the ad is detached only if it was attached. Clicks go to the SDK first, then the landing URL
 * is opened in a new task.
 */
package com.dranenor.speedtest.nativead.inmobi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dranenor.framework.Listener;
import com.dranenor.speedtest.nativead.DefaultNativeAdView;
import com.dranenor.speedtest.nativead.NativeAdLayout;

public class InMobiAdView extends DefaultNativeAdView {

    private static final String logTag = InMobiAdView.class.getSimpleName();

    private NativeAdContent ad;
    private boolean attached = false;

    public InMobiAdView(NativeAdContent ad) {
        this.ad = ad;
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);

        headerView.setText(ad.metadata.getTitle());
        descriptionView.setText(ad.metadata.getSubtitle());
        installButton.setText(ad.metadata.getCtaText());

        Bitmap b = decodeBitmap(ad.imageBytes);
        if (b != null) {
            iconView.setImageBitmap(b);
        }

        b = decodeBitmap(ad.iconBytes);
        if (b != null) {
            mainImageView.setImageBitmap(b);
        }

        // The raw bytes are not needed once decoded, and clearing them lets them be garbage
        // collected while the view lives.
        ad.imageBytes = null;
        ad.iconBytes = null;

        NativeAdLayout l = (NativeAdLayout) view;

        // Attachment is deferred until the layout reports a fixed height; AdLayoutListener then
        // removes itself and calls attach.
        l.setEnterFixedHeightListener(heightListener);
    }

    // Attaches the native ad once the layout has entered its fixed height
    private final Listener<NativeAdLayout> heightListener = new AdLayoutListener(this);

    @Override
    protected void onShutdown() {
        // Prevents detaching twice and detaching an ad that was never attached.
        if (attached) {
            attached = false;
            ad.nativeAd.detachFromView();
        }
    }

    @Override
    protected void notifyClicked() {
        ad.nativeAd.handleClick(null);

        String url = ad.metadata.getLandingUrl();
        // The URL and activity are read into locals before super.notifyClicked(), so the launch
        // uses the click-time values whatever the base call does to its fields.
        Activity a = activity;
        super.notifyClicked();

        if (url != null) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent(a, i);
        }

    }

    final void attach(View containerView) {
        attached = true;
        Log.v(logTag, "Attaching: " + ad.nativeAd);
        ad.nativeAd.attachToView((ViewGroup) containerView);
    }

    /**
     * Kept as a separate method so subclasses can change how the landing intent is started.
     */
    protected void launchIntent(Activity a, Intent intent) {
        a.startActivity(intent);
    }

    /**
     * Returns null for null input, for bytes BitmapFactory cannot decode, or when decoding runs
     * out of memory; callers then leave that image view unset.
     */
    private Bitmap decodeBitmap(byte[] bytes) {
        Bitmap b = null;
        if (bytes != null) {
            try {
                b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (OutOfMemoryError e) {
                Log.w(logTag, "OOM decoding bitmap", e);
            }
        }
        return b;
    }
}
