package com.dranenor.speedtestengine.server;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.DisplayMetrics;

/**
 * Helper class to wrap and simplify the appending of query display info to
 * an http request string.
 */
public class DisplayQueryAppender {
    private Context context;

    public DisplayQueryAppender(Context context) {
        this.context = context;
    }

    /**
     * Adds seven query parameters. Pixel size, per-axis dpi and the density bucket come from
     * DisplayMetrics; size class and orientation come from Configuration.
     */
    public void appendDisplayParams(Uri.Builder builder) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        builder.appendQueryParameter("xpixels", Integer.toString(metrics.widthPixels));
        builder.appendQueryParameter("ypixels", Integer.toString(metrics.heightPixels));
        builder.appendQueryParameter("xdpi", Float.toString(metrics.xdpi));
        builder.appendQueryParameter("ydpi", Float.toString(metrics.ydpi));
        builder.appendQueryParameter("generalizedDpi", Integer.toString(metrics.densityDpi));

        Configuration config = context.getResources().getConfiguration();

        // Normalize to just the first 4 bits so we can get values which go up to
        // xlarge (0x4)
        int size = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        builder.appendQueryParameter("generalizedSize", Integer.toString(size));
        // Orientation is sent as Configuration's integer constant, not as a name.
        builder.appendQueryParameter("orientation", Integer.toString(config.orientation));
    }

}
