/*
 * Hides the ad whenever the screen pauses, by passing PauseAction's onPause on to AdHost.hide. The
 * other lifecycle hooks do nothing.
 */
package com.dranenor.speedtest.softfacade.fragments;

import com.dranenor.framework.PauseAction;
import com.dranenor.speedtest.nativead.AdHost;

/**
 * PauseAction whose execute hides the ad through the AdHost fixed at construction.
 */
class NativeAdHideAction extends PauseAction {

    private final AdHost adHost;

    NativeAdHideAction(AdHost adHost) {
        this.adHost = adHost;
    }

    @Override
    public void execute() {
        this.adHost.hide();
    }
}
