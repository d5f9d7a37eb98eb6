/*
 * Maps the square icon's side and the main image's width to Point sizes.
 */
package com.dranenor.speedtest.nativead.pubnative;

import android.graphics.Point;

/**
 * Turns the app's ad image sizes into the sizes a PubNative request asks for.
 */
class AdSizeMapper {
    /**
     * The main image's width to height ratio, as the ad layout shows it.
     */
    static final float IMAGE_ASPECT = 1.91f;

    static Point toIconSize(int iconDim) {
        return new Point(iconDim, iconDim);
    }

    static Point toImageSize(int width) {
        // Height is the width divided by 1.91 and rounded: a width of 382 gives 200.
        return new Point(width, Math.round(width / IMAGE_ASPECT));
    }
}
