/*
 * A Button whose typeface comes from the face and faceBold attributes or from a FontSpec. All
 * typeface work is delegated to a TypefaceApplier bound to this view.
 */
package com.dranenor.speedtest.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.yuelong.wangsuceshi.R;


public class O2Button extends Button implements TypefaceTarget, TypefaceHost
{
    private final TypefaceApplier<O2Button> typefaceApplier;

    public O2Button(Context context)
    {
        this(context, null);
    }

    public O2Button(Context context, AttributeSet attrs)
    {
        // Uses the theme's o2ButtonStyle as the default style when the inflater supplies no
        // explicit style.
        this(context, attrs, R.attr.o2ButtonStyle);
    }

    public O2Button(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Must be created before applyAttributes, which passes the styled values to it.
        typefaceApplier = new TypefaceApplier<O2Button>(context, this);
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
        // Resolves the O2Button attributes from the XML, then from defStyle. Both feed the face
        // and faceBold values handed to the applier.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.O2Button, defStyle, 0);
        try {
            typefaceApplier.applyAttributes(a, R.styleable.O2Button_face, R.styleable.O2Button_faceBold);
        } finally {
            // Recycled in finally so the TypedArray is returned even when an unknown face value
            // makes FontFamily throw.
            a.recycle();
        }
    }

}
