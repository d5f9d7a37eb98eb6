/*
 * Relays the button panel's events to the owning TestFragment: restart logs an analytics event,
 * hides the gauge surface and starts a new test through beginTest, while purchase passes the
 * owner's activity to the application's onActivityResume.
 */
package com.dranenor.speedtest.softfacade.fragments;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.softfacade.view.ButtonPanelEvents;

class ButtonPanelListener implements ButtonPanelEvents {

    final TestFragment owner;

    ButtonPanelListener(final TestFragment owner) {
        this.owner = owner;
    }

    @Override
    public void notifyRestart() {
        SpeedTestApplication.getAnalytics().trackEvent("Android_Speedtest", "restart_test", null, -1);
        owner.gaugeSurface.hide();
        owner.beginTest();
    }

    @Override
    public void notifyPurchase() {
        SpeedTestApplication.instance.onActivityResume(owner.getActivity());
    }

}
