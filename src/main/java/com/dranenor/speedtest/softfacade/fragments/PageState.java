/*
 * Load states of the about page as tracked by AboutWebViewClient.
 */
package com.dranenor.speedtest.softfacade.fragments;

public enum PageState
{
    INIT,
    LOADING,
    ERROR,
    OK
}
