package com.dranenor.speedtest.view;

/**
 * Describes the currently active font mode.
 */
public enum FontMode
{
    /**
     * Font styleable text is styled using the custom typeface.
     */
    PRIMARY,

    /**
     * Non-bold specs only set a system typeface style instead of loading the
     * custom typeface.
     */
    FALLBACK
}
