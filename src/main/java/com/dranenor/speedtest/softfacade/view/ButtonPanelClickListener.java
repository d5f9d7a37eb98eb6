/*
 * One listener shared by the panel's buttons. It compares the clicked view by identity with the
 * owner's restartButton and purchaseButton fields and ignores any other view.
 */
package com.dranenor.speedtest.softfacade.view;

import android.view.View;

/**
 * Routes a click on one of the panel's buttons to the matching notify method of the panel.
 */
class ButtonPanelClickListener implements View.OnClickListener
{
    private final ButtonPanelView2 owner;

    ButtonPanelClickListener(ButtonPanelView2 owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        if (v == owner.restartButton)
        {
            owner.notifyRestart();
        }
        else if (v == owner.purchaseButton)
        {
            owner.notifyPurchase();
        }
    }
}
