/*
 * LinearLayout that animates its own scroll position with a Scroller. slide starts the animation
 * and invalidates. Each computeScroll during drawing then moves to the scroller's current position
 * and asks for another frame until the scroller finishes.
 */
package com.dranenor.speedtest.softfacade.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Horizontal row of screen-wide pages; slide scrolls from one page to another.
 */
public class PageContainer extends LinearLayout
{
    private final Scroller scroller;

    public PageContainer(Context context)
    {
        super(context);
        scroller = new Scroller(context);
    }

    /**
     * Animates the horizontal scroll from startX by dx pixels.
     */
    public void slide(int startX, int dx)
    {
        // Uses the Scroller's default duration. The vertical delta is 0, so only x changes.
        scroller.startScroll(startX, 0, dx, 0);
        invalidate();
    }

    @Override
    public void computeScroll()
    {
        if (scroller.computeScrollOffset())
        {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // postInvalidate keeps computeScroll running frame by frame. Once computeScrollOffset
            // returns false, the last scrollTo leaves the view at the final position.
            postInvalidate();
        }
    }
}
