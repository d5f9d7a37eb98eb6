/*
 * Subclasses ImageView without adding behaviour; one constructor serves creation from code and the
 * other serves layout inflation, which passes the XML attributes.
 */
package com.dranenor.speedtest.softfacade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plain ImageView, used in code and as a layout tag.
 */
public class SupportImageView extends ImageView
{
    public SupportImageView(Context context)
    {
        super(context);
    }

    public SupportImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
