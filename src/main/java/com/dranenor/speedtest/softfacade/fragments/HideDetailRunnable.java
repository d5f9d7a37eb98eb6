/*
 * Hides the gradient and dim views of a ResultsFragment and fades both out over 250 ms with one
 * shared animation, undoing ShowDetailAnimRunnable.
 */
package com.dranenor.speedtest.softfacade.fragments;

import android.view.View;

class HideDetailRunnable implements Runnable {
    final ResultsFragment fragment;

    HideDetailRunnable(ResultsFragment resultsFragment) {
        super();
        fragment = resultsFragment;
    }

    public void run() {
        fragment.gradientView.setVisibility(View.INVISIBLE);
        fragment.dimView.setVisibility(View.INVISIBLE);
        fragment.gradientView.requestLayout();
        fragment.dimView.requestLayout();
        // Full to zero opacity, with the same timing as the show animation.
        android.view.animation.AlphaAnimation animation = new android.view.animation.AlphaAnimation(1.0F, 0.0F);
        animation.setDuration(250L);
        fragment.gradientView.setAnimation(animation);
        fragment.dimView.setAnimation(animation);
        animation.start();
    }
}
