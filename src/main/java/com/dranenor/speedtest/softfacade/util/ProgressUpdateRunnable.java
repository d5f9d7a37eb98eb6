/*
 * Posted by ProgressAnimation.applyTransformation; it reads progress only when it runs, so the
 * gauge gets the latest value stored by then.
 */
package com.dranenor.speedtest.softfacade.util;

class ProgressUpdateRunnable implements Runnable
{
    final ProgressAnimation animation;

    ProgressUpdateRunnable(ProgressAnimation animation)
    {
        this.animation = animation;
    }

    @Override
    public void run()
    {
        animation.view.setProgress(animation.progress);
    }
}
