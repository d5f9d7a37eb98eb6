package com.dranenor.speedtest.softfacade.style;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.utils.AlphaAnimations;

/**
 * Fades the host text fully out. After a delay equal to that fade's duration, it schedules the
 * button panel check.
 */
class FadeStepRunnable implements Runnable
{
    final BaseSpeedTestFragment panel;

    FadeStepRunnable(BaseSpeedTestFragment panel)
    {
        this.panel = panel;
    }

    @Override
    public void run()
    {
        // animate to the new value and store it in hostTextProgress
        AlphaAnimations.createAlphaAnimation(panel.hostTextProgress, 0.0f, panel.hostFadeDuration, null);
        // Recorded so a later fade starts from fully transparent.
        panel.hostTextProgress = 0.0f;

        // and after some delay update button panel
        SpeedTestApplication.getMainHandler().postDelayed(new DelayedFadeRunnable(this), panel.hostFadeDuration);
    }
}
