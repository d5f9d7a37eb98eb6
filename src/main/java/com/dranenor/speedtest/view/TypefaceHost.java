package com.dranenor.speedtest.view;

import android.graphics.Typeface;

/**
 * The view methods that {@link TypefaceApplier} needs from its target.
 */
public interface TypefaceHost
{

    /**
     * Same as View.isInEditMode. When it returns true, TypefaceApplier gets no font manager.
     */
    public boolean isInEditMode();

    public Typeface getTypeface();
    
    public void setTypeface(Typeface typeface, int style);

}
