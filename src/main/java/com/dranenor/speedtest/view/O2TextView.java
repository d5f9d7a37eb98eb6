/*
 * A TextView whose typeface comes from the face and faceBold attributes or from a FontSpec. All
 * typeface changes go through a TypefaceApplier bound to this view.
 */
package com.dranenor.speedtest.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.yuelong.wangsuceshi.R;


public class O2TextView extends TextView implements TypefaceTarget, TypefaceHost
{

    private final TypefaceApplier<O2TextView> typefaceApplier;

    public O2TextView(Context context)
    {
        this(context, null);
    }

    public O2TextView(Context context, AttributeSet attrs)
    {
        // Uses the theme's o2TextViewStyle as the default style when none is given.
        this(context, attrs, R.attr.o2TextViewStyle);
    }

    public O2TextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Created before applyAttributes, which needs it.
        typefaceApplier = new TypefaceApplier<O2TextView>(context, this);
        applyAttributes(context, attrs, defStyle);
    }

    public void setFontSpec(FontSpec fontSpec)
    {
        typefaceApplier.applySpec(fontSpec);
    }

    @Override
    public void setTypefaceStyle(int style)
    {
        typefaceApplier.setStyle(style);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyle)
    {
        // Recycled in finally, so an invalid face value that throws still releases the array.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.O2TextView, defStyle, 0);
        try {
            typefaceApplier.applyAttributes(a, R.styleable.O2TextView_face, R.styleable.O2TextView_faceBold);
        } finally {
            a.recycle();
        }
    }

}
