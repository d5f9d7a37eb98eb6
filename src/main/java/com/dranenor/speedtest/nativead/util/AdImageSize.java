/*
 * An immutable pair of pixel sizes, the icon's side and the main image's width, fixed at
 * construction.
 */
package com.dranenor.speedtest.nativead.util;

/**
 * The sizes, in pixels, that ad images are asked for: the square icon's side and the main image's
 * width.
 */
public class AdImageSize {
    public final int iconSize;
    public final int imageSize;

    public AdImageSize(int iconSize, int imageSize) {
        this.iconSize = iconSize;
        this.imageSize = imageSize;
    }
}
