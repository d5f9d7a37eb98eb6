/*
 * Posted by HighlightTouchListener on ACTION_CANCEL; it calls the panel's onStartButtonReleased,
 * the same call TouchReleaseRunnable makes after a release.
 */
package com.dranenor.speedtest.softfacade.style;

class TouchCancelRunnable implements Runnable
{
    final HighlightTouchListener touchListener;

    TouchCancelRunnable(HighlightTouchListener touchListener)
    {
        this.touchListener = touchListener;
    }

    @Override
    public void run()
    {
        touchListener.panel.onStartButtonReleased();
    }
}
