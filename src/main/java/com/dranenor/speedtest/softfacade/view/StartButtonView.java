/*
 * Adds only a circular hit test to a plain View; callers pass touch coordinates relative to this
 * view.
 */
package com.dranenor.speedtest.softfacade.view;

import android.content.Context;
import android.view.View;

/**
 * Invisible touch area laid over the round start button.
 */
public class StartButtonView extends View
{
    public StartButtonView(Context context)
    {
        super(context);
    }

    /**
     * Reports whether a point, in this view's coordinates, lies in the circle inscribed in the
     * view.
     */
    public boolean isTouchInside(float x, float y)
    {
        // Example: in a 200x100 view the radius is 50 around (100, 50), so (40, 50) is outside; a
        // 0x0 view accepts only (0, 0).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        return dx * dx + dy * dy <= radius * radius;
    }
}
