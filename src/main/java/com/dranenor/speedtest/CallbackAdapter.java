/*
 * Adapts one Callback to both the purchase and the ad change listener interfaces, so either event
 * invokes it. A null callback turns both events into no-ops.
 */
package com.dranenor.speedtest;

import com.dranenor.speedtest.nativead.AdsChangeListener;
import com.dranenor.speedtest.purchase.PurchaseListener;

class CallbackAdapter implements AdsChangeListener, PurchaseListener {

    final Callback callback;
    
    public CallbackAdapter(Callback callback) {
        this.callback = callback;
    }
    
    @Override
    public void onUpdate() {
        if (callback != null) {
            callback.invoke();
        }
    }

    @Override
    public void onAdsChanged() {
        if (callback != null) {
            callback.invoke();
        }
    }
    
}
