package com.dranenor.speedtest.softfacade.style;

import android.view.View;

import com.dranenor.speedtest.SpeedTestApplication;

class ButtonClickListener implements View.OnClickListener
{
    final BaseSpeedTestFragment panel;

    ButtonClickListener(BaseSpeedTestFragment panel)
    {
        this.panel = panel;
    }

    @Override
    public void onClick(View v)
    {
        // Posting defers shareResult until the current click dispatch has returned, instead of
        // running it inside the listener.
        SpeedTestApplication.getMainHandler().post(new ButtonClickRunnable(this));
    }
}
