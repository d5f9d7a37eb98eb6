/*
 * Relative layout that zeroes the button panel's bottom margin when space is short. The margin
 * from the inflated layout is saved once. Each measure pass then sets the margin to zero or back
 * to that saved value. The choice depends on the ad pane's height, or on compact mode when the ad
 * pane is absent or the button panel is not visible.
 */
package com.dranenor.speedtest.softfacade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.yuelong.wangsuceshi.R;

public class BelowHudLayout extends RelativeLayout
{
    private View buttonPanel;
    private int defaultBottomMargin;
    private boolean compactMode;

    private final int minAdSpace;

    public BelowHudLayout(Context context)
    {
        this(context, null);
    }

    public BelowHudLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BelowHudLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        // 120 dp in pixels; at density 2.0 this is 240 px.
        minAdSpace = (int) (120 * density);
    }

    @Override
    protected void onFinishInflate()
    {
        buttonPanel = findViewById(R.id.buttonPanel);
        LayoutParams lp = (LayoutParams) buttonPanel.getLayoutParams();
        // Captured before any change so it can be restored later.
        defaultBottomMargin = lp.bottomMargin;

        super.onFinishInflate();
    }

    public void setCompactMode(boolean value)
    {
        if (value != compactMode)
        {
            compactMode = value;
            // The margin is only applied inside onMeasure, so a new layout pass is needed for the
            // change to show.
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {

        // The margin is changed after the parent has measured, so it takes effect on the next
        // measure pass, not this one.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        View adPane = findViewById(R.id.adPane);
        if (adPane != null && buttonPanel.getVisibility() == VISIBLE)
        {
            adjustForAdPane(adPane, heightMeasureSpec);
        }
        else
        {
            if (compactMode)
            {
                setButtonPanelBottomMargin(0);
            }
            else
            {
                setButtonPanelBottomMargin(defaultBottomMargin);
            }
        }
    }

    private void adjustForAdPane(View adPane, int heightMeasureSpec)
    {
        int adHeight = adPane.getMeasuredHeight();
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Half the height left over after the ad pane. For example, an 800 px view with a 500 px
        // ad gives 150 px, which is below 240 px at density 2, so the margin becomes zero.
        int emptyRoom = (viewHeight - adHeight) / 2;
        if (emptyRoom < minAdSpace)
        {
            setButtonPanelBottomMargin(0);
        }
        else
        {
            setButtonPanelBottomMargin(defaultBottomMargin);
        }
    }

    private void setButtonPanelBottomMargin(int margin)
    {
        LayoutParams lp = (LayoutParams) buttonPanel.getLayoutParams();
        lp.bottomMargin = margin;
    }
}
