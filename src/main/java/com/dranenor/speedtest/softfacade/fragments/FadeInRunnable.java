/*
 * Main-thread task that reveals the owning fragment's two shadow views and fades them in over 250
 * ms. The fragment posts it 500 ms after starting to slide the server list in. It relies on
 * onCreateView having created both shadows, which start invisible.
 */
package com.dranenor.speedtest.softfacade.fragments;

import android.view.View;
import android.view.animation.AlphaAnimation;

final class FadeInRunnable implements Runnable {
    final ServerSelectionFragment owner;

    FadeInRunnable(ServerSelectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Both shadows share one 250ms animation, so they fade in together.
        this.owner.shadowTop.setVisibility(View.VISIBLE);
        this.owner.shadowBottom.setVisibility(View.VISIBLE);
        this.owner.shadowTop.requestLayout();
        this.owner.shadowBottom.requestLayout();
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(250L);
        this.owner.shadowTop.setAnimation(animation);
        this.owner.shadowBottom.setAnimation(animation);
        animation.start();
    }
}
