package com.dranenor.speedtest.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * This class is a custom ImageView widget that scales its drawable to fit within
 * android:maxHeight and android:maxWidth while keeping the drawable's aspect ratio.
 */
public class FitToMaxImageView extends ImageView
{
    /**
     * Cached copies of the values passed to the setters. They stay 0 until set, and computeScale
     * then returns 0.
     */
    private int maxHeight;
    private int maxWidth;

    public FitToMaxImageView(Context context)
    {
        this(context, null);
    }

    public FitToMaxImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FitToMaxImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setMaxWidth(int maxWidth)
    {
        this.maxWidth = maxWidth;
        super.setMaxWidth(maxWidth);
    }

    @Override
    public void setMaxHeight(int maxHeight)
    {
        this.maxHeight = maxHeight;
        super.setMaxHeight(maxHeight);
    }

    /* Fits to the max width first; falls back to the max height if the result is too tall */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            // With no drawable there is nothing to fit, so ImageView measures as usual.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            float drawableHeight = drawable.getIntrinsicHeight();
            float drawableWidth = drawable.getIntrinsicWidth();

            // Example: a 200x100 drawable with maxWidth 400 and maxHeight 150 scales by 2 to
            // 400x200. That is taller than 150, so it is rescaled by 1.5 to 300x150.
            float scaleW = computeScale(drawableWidth, maxWidth);
            int scaledW = (int)Math.ceil(drawableWidth * scaleW);
            int scaledH = (int)Math.ceil(drawableHeight * scaleW);

            // If maxHeight was never set (0), any positive height takes this branch, the scale
            // becomes 0 and the view measures 0x0.
            if (scaledH > maxHeight) {
                float scaleH = computeScale(drawableHeight, maxHeight);
                scaledW = (int)Math.ceil(drawableWidth * scaleH);
                scaledH = (int)Math.ceil(drawableHeight * scaleH);
            }

            setMeasuredDimension(scaledW, scaledH);
        }
    }

    /**
     * Gives subclasses the cached max values.
     */
    protected int getSpyMaxHeight()
    {
        return maxHeight;
    }

    protected int getSpyMaxWidth()
    {
        return maxWidth;
    }

    /* Returns 0 when either length is 0 */
    private float computeScale(float lenToFit, float maxLen)
    {
        float scale;
        if (lenToFit == 0 || maxLen == 0) {
            scale = 0;
        } else {
            scale = maxLen / lenToFit;
        }
        return scale;
    }
}
