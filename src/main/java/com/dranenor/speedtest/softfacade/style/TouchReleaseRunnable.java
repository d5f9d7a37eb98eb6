package com.dranenor.speedtest.softfacade.style;

/**
 * Runs after a release. It calls the owning panel's onStartButtonReleased from the main handler
 * queue.
 */
class TouchReleaseRunnable implements Runnable
{
    final HighlightTouchListener touchListener;

    TouchReleaseRunnable(HighlightTouchListener touchListener)
    {
        this.touchListener = touchListener;
    }

    @Override
    public void run()
    {
        touchListener.panel.onStartButtonReleased();
    }
}
