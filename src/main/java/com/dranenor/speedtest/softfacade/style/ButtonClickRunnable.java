package com.dranenor.speedtest.softfacade.style;

/**
 * Runs the panel's share action from the main handler queue, after the click callback has
 * finished.
 */
class ButtonClickRunnable implements Runnable
{
    final ButtonClickListener clickListener;

    ButtonClickRunnable(ButtonClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    @Override
    public void run()
    {
        clickListener.panel.shareResult();
    }
}
