/*
 * Runs on the main thread to swap a fresh content view into the container, fading it in when
 * hidden and highlighting the background when asked.
 */
package com.dranenor.speedtest.softfacade;

import android.view.View;

import com.dranenor.speedtest.softfacade.view.BackgroundView;

class ShowContentTask implements Runnable {

    final GaugeTouchHandler owner;

    ShowContentTask(GaugeTouchHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Clears any earlier content so the container holds only this view.
        owner.container.removeAllViews();
        View v = owner.contentManager.createView(owner.context);
        owner.container.addView(v);

        v.setDrawingCacheEnabled(true);
        v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        if (owner.container.getVisibility() != View.VISIBLE) {
            owner.container.setVisibility(View.VISIBLE);
            owner.container.requestLayout();
            // Resetting lets the shared animation replay from its start on each reveal.
            owner.fadeInAnimation.reset();
            owner.container.setAnimation(owner.fadeInAnimation);
            owner.fadeInAnimation.start();
        }

        if (owner.contentManager.shouldHighlight()) {
            BackgroundView.getCurrentBackgroundView().setHighlighted(true);
            BackgroundView.getCurrentBackgroundView().refresh();
        }
    }
}
