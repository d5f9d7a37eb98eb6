package com.dranenor.speedtest.softfacade.style;

import android.view.animation.Animation;

import com.dranenor.speedtest.utils.AlphaAnimations;

/**
 * Continues a finished animation with a second fade of the panel's host text.
 */
class FadeAnimationListener implements Animation.AnimationListener
{
    /**
     * Panel whose fade state is updated.
     */
    final BaseSpeedTestFragment panel;

    /**
     * Keeps a reference to the panel.
     *
     * @param panel BaseSpeedTestFragment object reference
     */
    FadeAnimationListener(BaseSpeedTestFragment panel)
    {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {

    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // animate to the new value and store it in hostTextProgress
        AlphaAnimations.createAlphaAnimation(panel.hostTextProgress, 0.6f, panel.hostHalfDuration, null);
        // The target is stored so the next fade starts from where this one ends. Keep it in step
        // with the call above.
        panel.hostTextProgress = 0.6f;
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }
}
