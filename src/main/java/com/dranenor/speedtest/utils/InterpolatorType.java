/*
 * Names the interpolation curves an animation can use and builds a matching Android interpolator
 * on request. AlphaAnimations calls createInterpolator when it sets up a fade. Each call returns a
 * new object, so animations never share an interpolator.
 */
package com.dranenor.speedtest.utils;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

public enum InterpolatorType {
    /**
     * Default has no case of its own in createInterpolator, so it yields the same
     * LinearInterpolator as Linear.
     */
    Default,
    Linear,
    Accelerate,
    Decelerate,
    AccelerateDecelerate,
    Anticipate,
    AnticipateOvershoot,
    Bounce,
    Overshoot;

    public Interpolator createInterpolator() {
        BaseInterpolator interpolator;
        // Each curve constant maps to the Android class of the same name.
        switch (this) {
            case Accelerate:
                interpolator = new AccelerateInterpolator();
                break;
            case Decelerate:
                interpolator = new DecelerateInterpolator();
                break;
            case AccelerateDecelerate:
                interpolator = new AccelerateDecelerateInterpolator();
                break;
            case Anticipate:
                interpolator = new AnticipateInterpolator();
                break;
            case Overshoot:
                interpolator = new OvershootInterpolator();
                break;
            case AnticipateOvershoot:
                interpolator = new AnticipateOvershootInterpolator();
                break;
            case Bounce:
                interpolator = new BounceInterpolator();
                break;
            // Reached by Default and Linear, and by any constant without its own case.
            default:
                interpolator = new LinearInterpolator();
        }
        return interpolator;
    }
}
