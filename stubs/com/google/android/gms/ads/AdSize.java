// Stand-in for the Google Mobile Ads SDK: ad sizes. Only the banner size the app uses is here.
package com.google.android.gms.ads;

public final class AdSize {

    /** The 320x50 dp banner. */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
