/*
 * Posted by FadeStepRunnable with a hostFadeDuration delay to hide the button panel once the fade
 * ends.
 */
package com.dranenor.speedtest.softfacade.style;

class DelayedFadeRunnable implements Runnable
{
    final FadeStepRunnable fadeTask;

    DelayedFadeRunnable(FadeStepRunnable fadeTask)
    {
        this.fadeTask = fadeTask;
    }

    @Override
    public void run()
    {
        // Does nothing if hostAnimationStarted is false by the time it runs.
        if (fadeTask.panel.hostAnimationStarted)
        {
            fadeTask.panel.hideButtonPanel();
        }
    }
}
