/*
 * Shows one native ad from an AdManager inside an activity's container view. show first syncs
 * currentAd with the ad the provider hands out, releasing the old one if it differs. Then, if not
 * yet attached, it builds the view once, wires a fresh AdVisibilityListener, shows it, centres the
 * ad pane and reports onAdShown. hide detaches the view and reports onAdHidden, and dismiss
 * releases the ad and passes it to disposeAd. The attached and adViewCreated flags make repeated
 * show and hide calls report only once.
 */
package com.dranenor.speedtest.nativead;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dranenor.speedtest.nativead.google.DfpContentAd;
import com.dranenor.utils.ObjectUtils;
import com.yuelong.wangsuceshi.R;

public class AdHost {

    /**
     * Package-visible so AdVisibilityListener can check it is still current; nulling or replacing
     * it makes an old listener's callbacks be ignored.
     */
    AdDisplayListener adListener;
    final AdManager adProvider;

    private final Activity activity;
    private final int containerId;
    private NativeAd currentAd;
    private NativeAdView adView;
    private boolean adViewCreated = false;
    private boolean attached = false;

    public AdHost(Activity activity, AdManager adProvider, int containerId) {
        this.activity = activity;
        this.adProvider = adProvider;
        this.containerId = containerId;
    }

    public boolean hasAd() {
        return adProvider.takeAd() != null;
    }

    public boolean isDfpAd() {
        return adProvider.takeAd() instanceof DfpContentAd;
    }

    public void show() {
        // If the provider's ad changed, releaseAd hides the old one, so attached is false and the
        // block below attaches the new ad.
        updateAd();
        if (!isAttached()) {
            ViewGroup container = (ViewGroup) getContainer();
            createAdView(container);
            adListener = new AdVisibilityListener(this, currentAd);
            adView.setListener(adListener);
            adView.show(container);
            layoutAdPane(container);
            attached = true;
            adProvider.onAdShown(currentAd);
        }
    }

    private void updateAd() {
        NativeAd newAd = adProvider.takeAd();
        if (!ObjectUtils.areEqual(currentAd, newAd)) {
            if (currentAd != null) {
                releaseAd();
            }
            currentAd = newAd;
        }
    }

    private void createAdView(ViewGroup container) {
        if (!adViewCreated) {
            adView = currentAd.createView();
            adView.prepare(activity, container);
            adViewCreated = true;
        }
    }

    private void releaseAd() {
        // hide must run before the fields are cleared, since it unbinds adView and reports
        // onAdHidden with currentAd.
        hide();
        final NativeAdView adView = this.adView;
        this.adView = null;
        currentAd = null;
        adViewCreated = false;
        if (adView != null) {
            adView.shutdown();
        }
    }

    public void hide() {
        if (isAttached()) {
            adView.setListener(null);
            adListener = null;
            adView.hide();
            attached = false;
            adProvider.onAdHidden(currentAd);
        }
    }

    public void dismiss() {
        if (currentAd != null) {
            // Kept locally because releaseAd sets currentAd to null.
            final NativeAd ad = currentAd;
            releaseAd();
            adProvider.disposeAd(ad);
        }
    }

    private boolean isAttached() {
        return attached;
    }

    private void layoutAdPane(ViewGroup container) {
        View pane = findAdPane(container);
        ViewGroup.LayoutParams params = pane.getLayoutParams();

        // Replaces the pane's params with FrameLayout params of the same width and height, centred
        // in the container.
        FrameLayout.LayoutParams replaceParams = new FrameLayout.LayoutParams(params.width,
                params.height, Gravity.CENTER);
        pane.setLayoutParams(replaceParams);
    }

    protected View getContainer() {
        return activity.findViewById(containerId);
    }

    protected View findAdPane(ViewGroup container) {
        return container.findViewById(R.id.adPane);
    }

    protected NativeAd getAd() {
        return currentAd;
    }

    protected NativeAdView getAdView() {
        return adView;
    }
}
