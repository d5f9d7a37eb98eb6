/*
 * Hides the two shadow views of a ServerSelectionFragment and fades them out over 250 ms.
 */
package com.dranenor.speedtest.softfacade.fragments;

import android.view.View;

class FadeOutViewsRunnable implements Runnable {
    final ServerSelectionFragment fragment;

    FadeOutViewsRunnable(ServerSelectionFragment serverSelectionFragment) {
        super();
        fragment = serverSelectionFragment;
    }

    public void run() {
        fragment.shadowTop.setVisibility(View.INVISIBLE);
        fragment.shadowBottom.setVisibility(View.INVISIBLE);
        fragment.shadowTop.requestLayout();
        fragment.shadowBottom.requestLayout();
        // One animation instance is attached to both views, so they fade together from full to
        // zero opacity.
        android.view.animation.AlphaAnimation animation = new android.view.animation.AlphaAnimation(1.0F, 0.0F);
        animation.setDuration(250L);
        fragment.shadowTop.setAnimation(animation);
        fragment.shadowBottom.setAnimation(animation);
        animation.start();
    }
}
