package com.dranenor.speedtest.softfacade.fragments;

import com.dranenor.framework.PauseAction;
import com.dranenor.speedtest.nativead.AdHost;

/**
 * PauseAction whose execute hides the ad through the AdHost fixed at construction.
 */
class NativeAdReloadTask extends PauseAction {

    private final AdHost nativeAdLoader;

    NativeAdReloadTask(AdHost adLoader) {
        this.nativeAdLoader = adLoader;
    }

    @Override
    public void execute() {
        this.nativeAdLoader.hide();
    }
}
