/*
 * Dims the current-server text from full to 30% opacity over 500 ms; FadeTextListener restyles it
 * and fades it back in when this ends.
 */
package com.dranenor.speedtest.softfacade.fragments;

class FadeTextRunnable implements Runnable {
    final ServerSelectionFragment fragment;

    FadeTextRunnable(ServerSelectionFragment serverSelectionFragment) {
        super();
        fragment = serverSelectionFragment;
    }

    public void run() {
        android.view.animation.AlphaAnimation animation = new android.view.animation.AlphaAnimation(1.0F, 0.3F);
        animation.setDuration(500L);
        animation.setAnimationListener(new FadeTextListener(this));
        // Clears any running fade so a repeated run starts over.
        fragment.currentServerText.clearAnimation();
        fragment.currentServerText.setAnimation(animation);
        animation.start();
    }
}
