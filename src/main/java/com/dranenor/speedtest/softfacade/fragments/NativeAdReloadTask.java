package com.dranenor.speedtest.softfacade.fragments;

import com.dranenor.framework.Action;
import com.dranenor.speedtest.nativead.AdHost;

/**
 * Action whose execute hides the ad through the AdHost fixed at construction.
 */
class NativeAdReloadTask extends Action {

    private final AdHost nativeAdLoader;

    NativeAdReloadTask(AdHost adLoader) {
        this.nativeAdLoader = adLoader;
    }

    @Override
    public void execute() {
        this.nativeAdLoader.hide();
    }
}
