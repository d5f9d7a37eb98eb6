/*
 * Shows the gradient and dim views of a ResultsFragment and fades both in from zero to full
 * opacity over 250 ms with one shared animation; HideDetailRunnable reverses it.
 */
package com.dranenor.speedtest.softfacade.fragments;

import android.view.View;
import android.view.animation.AlphaAnimation;

class ShowDetailAnimRunnable implements Runnable {
    final ResultsFragment fragment;

    ShowDetailAnimRunnable(ResultsFragment resultsFragment) {
        super();
        fragment = resultsFragment;
    }

    public void run() {
        fragment.gradientView.setVisibility(View.VISIBLE);
        fragment.dimView.setVisibility(View.VISIBLE);
        fragment.gradientView.requestLayout();
        fragment.dimView.requestLayout();
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(250L);
        fragment.gradientView.setAnimation(animation);
        fragment.dimView.setAnimation(animation);
        animation.start();
    }
}
