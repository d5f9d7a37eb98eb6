/*
 * Bridges a layout's fixed-height event to its owning InMobiAdView: it unregisters itself from the
 * layout, then asks the owner to attach the ad to that layout.
 */
package com.dranenor.speedtest.nativead.inmobi;

import com.dranenor.framework.Listener;
import com.dranenor.speedtest.nativead.NativeAdLayout;

class AdLayoutListener implements Listener<NativeAdLayout> {

    final InMobiAdView owner;

    AdLayoutListener(InMobiAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(NativeAdLayout view) {
        view.setEnterFixedHeightListener(null);
        owner.attach(view);
    }
}
