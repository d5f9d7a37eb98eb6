package com.dranenor.speedtest.softfacade.util;

import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.dranenor.speedtest.softfacade.view.GaugeChartView;

/**
 * Animation implementation used to present gauge chart progress.
 * <p/>
 * The gauge gets updated with help of a posted Runnable.
 */
public class ProgressAnimation extends Animation
{
    /**
     * View to use for animation.
     */
    GaugeChartView view;

    /**
     * Start value of animation.
     */
    private float fromValue;

    /**
     * End value of animation.
     */
    private float toValue;

    /**
     * Progress value applied to view on each update call.
     */
    float progress;

    /**
     * Starts animation and determines animation duration from the distance between passed values.
     *
     * @param view  view to animate
     * @param from  start value
     * @param value end value
     * @return duration of this animation
     */
    public static long startAnimation(GaugeChartView view, float from, float value)
    {
        view.getAnimation();

        ProgressAnimation animation = new ProgressAnimation(from, value, view);
        // Duration grows with distance at 0.002 per ms. From 0.2 to 0.7 this gives 0.5 / 0.002,
        // about 250 ms. Equal values give 0 ms.
        animation.setDuration((long) (Math.abs(from - value) / 0.002));
        view.setAnimation(animation);
        animation.start();
        // Callers get the computed duration so they can time follow-up work.
        return animation.getDuration();
    }

    public ProgressAnimation(float from, float To, GaugeChartView view)
    {
        this.fromValue = from;
        this.toValue = To;
        this.view = view;
    }

    public ProgressAnimation()
    {
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        // Linear interpolation: going from 0 to 100, interpolatedTime 0.5 yields 50.
        progress = fromValue + (toValue - fromValue) * interpolatedTime;
        // The value reaches the gauge through a posted runnable, not inside the transformation
        // call.
        Handler handler = new Handler();
        handler.post(new ProgressUpdateRunnable(this));
    }
}
