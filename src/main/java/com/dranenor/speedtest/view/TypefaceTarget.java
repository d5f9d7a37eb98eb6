package com.dranenor.speedtest.view;

import android.graphics.Typeface;

/**
 * Receives typeface changes, whether the text is drawn by a view or by a paint
 * object.
 */
public interface TypefaceTarget
{

    /**
     * The same interface as Paint or View text attributes
     */
    public void setTypeface(Typeface tf);

    /**
     * The same interface as View styling functions.
     * 
     * @param style Typeface.BOLD or Typeface.NORMAL
     */
    public void setTypefaceStyle(int style);
}
