/*
 * Button panel with restart and purchase buttons that forwards their clicks to a ButtonPanelEvents
 * listener. After inflation the two buttons and the purchase pane are looked up, and both buttons
 * share one click handler. Two-button mode shows the purchase pane and hides the child views
 * tagged as one-button spacers; one-button mode does the reverse.
 */
package com.dranenor.speedtest.softfacade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dranenor.speedtest.view.O2DrawableButton;
import com.yuelong.wangsuceshi.R;

public class ButtonPanelView2 extends LinearLayout
{
    /**
     * Starts true, so calling setTwoButtonMode(true) before any other call changes nothing.
     */
    private boolean twoButtonMode = true;

    O2DrawableButton restartButton;
    O2DrawableButton purchaseButton;
    private View purchasePane;

    private ButtonPanelEvents listener;

    public void setListener(ButtonPanelEvents listener)
    {
        this.listener = listener;
    }

    public ButtonPanelView2(Context context)
    {
        super(context);
    }

    public ButtonPanelView2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setTwoButtonMode(boolean value)
    {
        if (twoButtonMode != value)
        {
            twoButtonMode = value;

            // update visibility of elements
            if (twoButtonMode)
            {
                purchasePane.setVisibility(VISIBLE);
            }
            else
            {
                purchasePane.setVisibility(GONE);
            }

            int spacerVisibility = twoButtonMode ? GONE : VISIBLE;
            String spacerTag = getResources().getString(R.string.ButtonPanelView_tag_one_button_spacer);
            // Only direct children are checked, by comparing each tag with the spacer string
            // resource.
            for (int i = 0; i < this.getChildCount(); i++)
            {
                View child = getChildAt(i);
                Object tag = child.getTag();

                if (tag != null && tag.equals(spacerTag))
                {
                    child.setVisibility(spacerVisibility);
                }
            }
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        restartButton = (O2DrawableButton) findViewById(R.id.restartButton);
        purchaseButton = (O2DrawableButton) findViewById(R.id.purchaseButton);
        purchasePane = findViewById(R.id.purchasePane);

        purchaseButton.setOnClickListener(clickHandler);
        restartButton.setOnClickListener(clickHandler);
    }

    /**
     * Field initializers run during construction, before onFinishInflate, so the handler exists
     * when it is assigned to the buttons.
     */
    private final OnClickListener clickHandler = new ButtonPanelClickListener(this);

    protected void notifyRestart()
    {
        // With no listener set, the notification is dropped.
        if (listener != null)
        {
            listener.notifyRestart();
        }
    }

    protected void notifyPurchase()
    {
        if (listener != null)
        {
            listener.notifyPurchase();
        }
    }
}
