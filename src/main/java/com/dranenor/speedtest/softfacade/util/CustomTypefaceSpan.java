/*
 * Text span that applies a FontSpec to the paint used both to draw and to measure the spanned
 * text, through one shared PaintTypefaceTarget.
 */
package com.dranenor.speedtest.softfacade.util;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import com.dranenor.speedtest.view.FontSpec;
import com.dranenor.speedtest.view.PaintTypefaceTarget;

public class CustomTypefaceSpan extends TypefaceSpan
{
    private final PaintTypefaceTarget paintTarget;
    private final FontSpec fontSpec;

    public CustomTypefaceSpan(Context context, FontSpec fontSpec)
    {
        // Both update methods below are overridden without calling super, so the base family name
        // never reaches the paint.
        super("");
        this.paintTarget = new PaintTypefaceTarget(context);
        this.fontSpec = fontSpec;
    }

    @Override
    public void updateDrawState(TextPaint tp)
    {
        if (fontSpec != null)
        {
            // The target is pointed at this paint only for the call, then reset to null so it
            // holds no paint between updates.
            paintTarget.setPaint(tp);
            paintTarget.applySpec(fontSpec);
            paintTarget.setPaint(null);
        }
    }

    @Override
    public void updateMeasureState(TextPaint tp)
    {
        if (fontSpec != null)
        {
            paintTarget.setPaint(tp);
            paintTarget.applySpec(fontSpec);
            paintTarget.setPaint(null);
        }

    }
}
