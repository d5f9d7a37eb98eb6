/*
 * Builds fade animations whose alpha runs from start to end over the given duration in
 * milliseconds and holds the end alpha once finished. The shorter overload passes
 * InterpolatorType.Default, which createInterpolator turns into a linear interpolator.
 */
package com.dranenor.speedtest.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AlphaAnimations {

    public static Animation createAlphaAnimation(
            float start,
            float end,
            long duration,
            Animation.AnimationListener animationListener) {
        return createAlphaAnimation(start, end, duration, animationListener, InterpolatorType.Default);
    }

    public static Animation createAlphaAnimation(
            float start,
            float end,
            long duration,
            Animation.AnimationListener animationListener,
            InterpolatorType type) {
        Animation animation = new AlphaAnimation(start, end);
        animation.setFillAfter(true);
        animation.setDuration(duration);
        animation.setInterpolator(type.createInterpolator());

        // A null listener is skipped, so the animation simply has none.
        if (animationListener != null) {
            animation.setAnimationListener(animationListener);
        }

        return animation;
    }
}
