/*
 * Both callbacks take no arguments, so implementers learn only which button was tapped.
 */
package com.dranenor.speedtest.softfacade.view;

/**
 * Receives the taps on the button panel's restart and purchase buttons.
 */
public interface ButtonPanelEvents
{
    void notifyRestart();

    void notifyPurchase();
}
