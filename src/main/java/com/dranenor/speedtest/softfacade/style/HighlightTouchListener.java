package com.dranenor.speedtest.softfacade.style;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.softfacade.view.SupportImageView;

/**
 * Shows a fading highlight while a touch that began inside the panel's start button is held, and
 * hands release or cancel back to the panel through the main handler.
 */
class HighlightTouchListener implements View.OnTouchListener
{
    /**
     * Panel that owns the start button.
     */
    final BaseSpeedTestFragment panel;

    /**
     * View used for button press indication.
     */
    final SupportImageView highlightView;

    /**
     * Keeps references to the panel and the highlight view.
     *
     * @param panel         panel that owns the start button
     * @param highlightView view shown while the button is pressed
     */
    HighlightTouchListener(BaseSpeedTestFragment panel, SupportImageView highlightView)
    {
        this.panel = panel;
        this.highlightView = highlightView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        final int action = event.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                // A touch that starts outside the button returns false, so the view's own touch
                // handling gets this event instead.
                if (panel.startButton.isTouchInside(event.getX(), event.getY()))
                {
                    // light up the halo for the button
                    highlightView.setVisibility(View.VISIBLE);
                    // Fades the highlight in from transparent to opaque over 250 ms.
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                    alphaAnimation.setDuration(250);
                    highlightView.setAnimation(alphaAnimation);
                }
                else
                {
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                highlightView.setVisibility(View.INVISIBLE);
                // notify the panel once the button is released
                SpeedTestApplication.getMainHandler().post(new TouchReleaseRunnable(this));
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            {
                highlightView.setVisibility(View.INVISIBLE);
                // notify the panel once the touch is cancelled
                SpeedTestApplication.getMainHandler().post(new TouchCancelRunnable(this));
                break;
            }

        }
        // Every other action, including moves, is consumed once the press was accepted.
        return true;
    }
}
