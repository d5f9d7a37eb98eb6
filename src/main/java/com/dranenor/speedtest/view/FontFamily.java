/*
 * Maps each font asset path to the integer that a layout's font family attribute holds.
 * fromAttrValue turns that attribute value back into a constant, and FontManager reads the path
 * through getPath to load the typeface.
 */
package com.dranenor.speedtest.view;

/**
 * Custom Android font families
 * 
 * The index field maps to the value of the font family attribute.
 */
public enum FontFamily
{
    DinNextLTProLight("fonts/DINNextLTPro-Light.otf", 0),
    DinNextLTProRegular("fonts/DINNextLTPro-Regular.otf", 1),
    DinNextLTProMedium("fonts/DINNextLTPro-Medium.otf", 2),
    DinNextLTProBold("fonts/DINNextLTPro-Bold.otf", 3),
    DinNextRoundedLTProLight("fonts/DINNextRoundedLTPro-Light.otf", 4),
    DinNextRoundedLTProRegular("fonts/DINNextRoundedLTPro-Regular.otf", 5),
    DinNextRoundedLTProMedium("fonts/DINNextRoundedLTPro-Medium.otf", 6),
    DinNextRoundedLTProBold("fonts/DINNextRoundedLTPro-Bold.otf", 7),
    ;

    private final String path;
    private final int index;

    /**
     * Scans the constants in order and returns the first whose index equals attr. For example, 5
     * returns DinNextRoundedLTProRegular. A value that matches no index, such as 8, throws rather
     * than returning null.
     */
    public static FontFamily fromAttrValue(int attr)
    {
        FontFamily ret = null;
        for (FontFamily val : FontFamily.values()) {
            if (val.index == attr) {
                ret = val;
                break;
            }
        }
        if (ret == null) {
            throw new IllegalArgumentException("Invalid attr enum value: " + attr);
        }
        return ret;
    }

    private FontFamily(String path, int index)
    {
        this.path = path;
        this.index = index;
    }

    protected String getPath()
    {
        return path;
    }

}
