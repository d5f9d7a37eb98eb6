/*
 * Builds colour filters from a 4x5 colour matrix for the views to apply.
 */
package com.dranenor.speedtest.gfx;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour filters used by the views.
 */
public final class ColorFilters {

    private ColorFilters() {
    }

    /**
     * A filter that adds the given values, in Color.argb order, to each pixel's channels; 0 leaves
     * a channel unchanged and results are clamped to 255.
     */
    public static ColorFilter createColorFilter(int alpha, int red, int green, int blue) {
        // Each row keeps its own channel and adds the offset in its fifth column: with red 40, a
        // red value of 100 becomes 140 and one of 230 becomes 255.
        return new ColorMatrixColorFilter(new float[] {
                1, 0, 0, 0, red,
                0, 1, 0, 0, green,
                0, 0, 1, 0, blue,
                0, 0, 0, 1, alpha});
    }
}
