/*
 * Pairs a FontFamily with a bold flag, which FontManager reads when choosing between the custom
 * typeface and a system style.
 */
package com.dranenor.speedtest.view;

/**
 * Describes font style and weight.
 */
public class FontSpec
{
    private final FontFamily family;
    private boolean bold = false;

    public FontSpec(FontFamily family)
    {
        this.family = family;
    }

    public FontFamily getFamily()
    {
        return family;
    }

    /**
     * Returns this, so a spec can be built and flagged in one expression, as in new
     * FontSpec(family).setBold(true).
     */
    public FontSpec setBold(boolean bold)
    {
        this.bold = bold;
        return this;
    }

    public boolean isBold()
    {
        return bold;
    }
    
    
}
