/*
 * Forwards the helper's release callback to its owner, passing itself so releases of replaced
 * helpers are ignored.
 */
package com.dranenor.speedtest.purchase.google;

import com.example.android.trivialdrivesample.util.h;

class HelperCallback implements h {
    final GooglePurchaseService owner;

    HelperCallback(GooglePurchaseService owner) {
        this.owner = owner;
    }

    @Override
    public void a() {
        owner.onHelperReleased(this);
    }
}
