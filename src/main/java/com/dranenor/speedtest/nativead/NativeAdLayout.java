/*
 * A FrameLayout that calls its listener whenever a listener is set or a layout pass finishes while
 * its height is above 0.
 */
package com.dranenor.speedtest.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dranenor.framework.Listener;

/**
 * The root of the native ad layout. It tells its listener once it has been laid out at its final,
 * non-zero height, which is when an ad SDK may attach to it.
 */
public class NativeAdLayout extends FrameLayout {
    private Listener<NativeAdLayout> enterFixedHeightListener;

    public NativeAdLayout(Context context) {
        super(context);
    }

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null listener clears the current one.
     */
    public void setEnterFixedHeightListener(Listener<NativeAdLayout> listener) {
        enterFixedHeightListener = listener;
        // Checks at once, so a listener set after the layout already has height is called without
        // waiting for another layout.
        notifyIfFixed();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout pass with a height above 0 calls the listener again, so it may hear the
        // event many times.
        notifyIfFixed();
    }

    private void notifyIfFixed() {
        // Reads the field once, so the null check and the call use the same listener.
        Listener<NativeAdLayout> listener = enterFixedHeightListener;
        if (listener != null && getHeight() > 0) {
            listener.onEvent(this);
        }
    }
}
