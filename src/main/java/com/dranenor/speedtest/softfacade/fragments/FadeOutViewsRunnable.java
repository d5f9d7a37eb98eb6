package com.dranenor.speedtest.softfacade.fragments;

import android.view.View;

class FadeOutViewsRunnable implements Runnable {
    final ServerSelectionFragment fragment;

    FadeOutViewsRunnable(ServerSelectionFragment serverselectionfragment) {
        super();
        fragment = serverselectionfragment;
    }

    /**
     * Hides both shadows at once, then fades them out over 250 ms with one shared animation so
     * they stay in step.
     */
    public void run() {
        fragment.shadowTop.setVisibility(View.INVISIBLE);
        fragment.shadowBottom.setVisibility(View.INVISIBLE);
        fragment.shadowTop.requestLayout();
        fragment.shadowBottom.requestLayout();
        android.view.animation.AlphaAnimation alphaanimation = new android.view.animation.AlphaAnimation(1.0F, 0.0F);
        alphaanimation.setDuration(250L);
        fragment.shadowTop.setAnimation(alphaanimation);
        fragment.shadowBottom.setAnimation(alphaanimation);
        alphaanimation.start();
    }
}
