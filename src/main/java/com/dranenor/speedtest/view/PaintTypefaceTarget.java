/*
 * Lets FontManager style a TextPaint instead of a view. A custom typeface is set on the paint, and
 * a style request becomes fake bold on or off.
 */
package com.dranenor.speedtest.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.app.AppServiceProvider;

/**
 * Applies a custom typeface to a paint instance rather than to a view's
 * contained text view.
 */
public class PaintTypefaceTarget implements TypefaceTarget
{

    /**
     * Left null by the one-argument constructor, so setPaint must be called before applySpec or
     * either setter runs.
     */
    private TextPaint paint;
    private final FontManager fontManager;

    public PaintTypefaceTarget(Context context, TextPaint paint)
    {
        this(context);
        this.paint = paint;
    }

    public PaintTypefaceTarget(Context context)
    {
        // The FontManager comes from the application service provider found through the context.
        AppServiceProvider app = SpeedTestApplication.fromContext(context);
        fontManager = app.getFontManager();
    }

    public void setPaint(TextPaint paint)
    {
        this.paint = paint;
    }

    public void applySpec(FontSpec fontSpec)
    {
        fontManager.applyTo(fontSpec, this);
    }

    @Override
    public void setTypeface(Typeface tf)
    {
        paint.setTypeface(tf);
    }

    @Override
    public void setTypefaceStyle(int style)
    {
        // Only BOLD turns fake bold on. Any other style turns it off.
        paint.setFakeBoldText(style==Typeface.BOLD);
    }

}
