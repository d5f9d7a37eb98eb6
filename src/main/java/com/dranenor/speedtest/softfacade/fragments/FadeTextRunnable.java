package com.dranenor.speedtest.softfacade.fragments;

class FadeTextRunnable implements Runnable {
    final ServerSelectionFragment fragment;

    FadeTextRunnable(ServerSelectionFragment serverselectionfragment) {
        super();
        fragment = serverselectionfragment;
    }

    /**
     * First half of a pulse: dims the text to 30% over 500 ms. Clearing first stops any pulse
     * already running.
     */
    public void run() {
        android.view.animation.AlphaAnimation alphaanimation = new android.view.animation.AlphaAnimation(1.0F, 0.3F);
        alphaanimation.setDuration(500L);
        alphaanimation.setAnimationListener(new FadeTextListener(this));
        fragment.currentServerText.clearAnimation();
        fragment.currentServerText.setAnimation(alphaanimation);
        alphaanimation.start();
    }
}
