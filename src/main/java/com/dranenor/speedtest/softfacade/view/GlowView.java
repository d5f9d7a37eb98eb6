package com.dranenor.speedtest.softfacade.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.dranenor.speedtest.SpeedTestApplication;
import com.yuelong.wangsuceshi.R;

/**
 * Draws a horizontal glow from a left cap, repeated centre slices and a right cap. loadBitmaps
 * must run before any draw with a positive width.
 */
public class GlowView extends View
{
    /**
     * Bitmap used to draw left end of glow.
     */
    private Bitmap leftBitmap;

    /**
     * Bitmap used to draw right end of glow.
     */
    private Bitmap rightBitmap;

    /**
     * Bitmap used to draw center portion of glow.
     */
    private Bitmap centerBitmap;

    /**
     * Width of the drawn glow.
     */
    private int glowWidth;

    /**
     * Glow animation duration.
     */
    private long duration;

    /**
     * Style of glow.
     */
    private GlowStyle style = GlowStyle.list;

    /**
     * X offset used to mark position of left side of glow.
     */
    private int leftOffset = -1;

    /**
     * Flag that indicates if bitmaps were loaded for this view.
     */
    private boolean loaded;

    /**
     * Creates the view.
     *
     * @param context this view context
     */
    public GlowView(Context context)
    {
        super(context);
    }

    /**
     * Creates the view.
     *
     * @param context this view context
     * @param attrs   view attributes
     */
    public GlowView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Creates the view.
     *
     * @param context  this view context
     * @param attrs    view attributes
     * @param defStyle def style
     */
    public GlowView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Sets glow animation duration.
     *
     * @param duration new animation duration
     */
    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    /**
     * Changes glow width to provided value. Invalidates this view to have glow updated properly.
     *
     * @param glowWidth new glow width
     */
    public void setGlowWidth(int glowWidth)
    {
        this.glowWidth = glowWidth;
        invalidate();
    }

    /**
     * Changes glow left offset marking position of left side of glow.
     *
     * @param leftOffset x value coordinate of left side of glow border
     */
    public void setGlowLeftOffset(int leftOffset)
    {
        // Any negative value, including the initial -1, centres the glow instead.
        this.leftOffset = leftOffset;
    }

    /**
     * Loads proper bitmaps for given style. Has effect only on the first call of this method and
     * on the first call after a detach.
     *
     * @param style style of glow
     */
    public void loadBitmaps(GlowStyle style)
    {
        // Only the first call loads bitmaps. A later call with another style keeps the first set,
        // and a style outside the three known ones leaves all three null.
        if (!loaded)
        {
            loaded = true;
            this.style = style;
            if (style == GlowStyle.tab) {
                leftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.results_tabbar_btn_left_hightlighted);
                rightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.results_tabbar_btn_right_hightlighted);
                centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.results_tabbar_btn_center_hightlighted);
            } else {
                if (style == GlowStyle.list) {
                    leftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.result_list_glow_left);
                    rightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.result_list_glow_right);
                    centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.result_list_glow_center);
                } else if (style == GlowStyle.listRotated) {
                    leftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.result_list_glow_left_rotated);
                    rightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.result_list_glow_right_rotated);
                    centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.result_list_glow_center_rotated);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // A zero or negative width draws nothing and touches no bitmap.
        if (glowWidth <= 0)
        {
            return;
        }

        Rect rect;
        Rect dstRect;

        int leftX;
        int width;
        if (leftOffset >= 0)
        {
            leftX = leftOffset;
        }
        else
        {
            // Centred example: a view 300 wide with a glow of 120 starts at 90.
            leftX = (getWidth() - glowWidth) / 2;
        }

        // When the glow fits within the two caps, there is no centre. The left half comes from the
        // left cap's left part and the right half from the right cap's right part. With caps 20
        // wide and a glow of 30, each half is 15, and the right cap's columns 5 to 19 are used.
        if (glowWidth <= leftBitmap.getWidth() + rightBitmap.getWidth())
        {
            width = glowWidth / 2;
            // source rect
            rect = new Rect(0, 0, width, leftBitmap.getHeight());
            // destination rectangle
            dstRect = new Rect(leftX, 0, leftX + width, leftBitmap.getHeight());
            // draw half of bitmap on left side of dstrect
            canvas.drawBitmap(leftBitmap, rect, dstRect, null);

            // source rect - right part of the right bitmap
            rect = new Rect(rightBitmap.getWidth() - width, 0, rightBitmap.getWidth(), rightBitmap.getHeight());
            // destination rectangle - right half of the glow
            dstRect = new Rect(leftX + width, 0, leftX + glowWidth, rightBitmap.getHeight());
            // draw half of bitmap on right side of dst rect
            canvas.drawBitmap(rightBitmap, rect, dstRect, null);
            return;
        }

        // draw left side bitmap
        canvas.drawBitmap(leftBitmap, leftX, 0, null);
        int initialPosition = leftBitmap.getWidth() + leftX;
        // fill the space up to the right bitmap with the center bitmap
        while (initialPosition < leftX + glowWidth - rightBitmap.getWidth())
        {
            // compare if missing area will be larger that center bitmap
            if ((leftX + glowWidth) - rightBitmap.getWidth() - initialPosition > centerBitmap.getWidth())
            {
                // draw full center bitmap
                canvas.drawBitmap(centerBitmap, initialPosition, 0, null);
                initialPosition += centerBitmap.getWidth();
            }
            else
            {
                width = (leftX + glowWidth) - rightBitmap.getWidth() - initialPosition;
                // if missing width is less than center bitmap width
                // create rect with 0 left, top 0, bottom is height , width equals missing width value
                rect = new Rect(0, 0, width, centerBitmap.getHeight());
                // create rect for drawing. left equals initialPosition, top 0,
                // bottom is height of this bitmap, right is initialPosition + missing width
                dstRect = new Rect(initialPosition, 0, initialPosition + width, centerBitmap.getHeight());
                // draw center bitmap with crop limit
                canvas.drawBitmap(centerBitmap, rect, dstRect, null);
                initialPosition += width;
            }
        }

        // last one draw from left side of right bitmap to right
        canvas.drawBitmap(rightBitmap, initialPosition, 0, null);
    }

    /**
     * Changes visibility to one provided. When the visibility changes and calledVisible is set,
     * a fade animation is applied.
     *
     * @param visible       new visibility value
     * @param calledVisible whether the change is animated
     */
    public void setVisibleAnimated(boolean visible, boolean calledVisible)
    {
        // The visibility is read before changing it. An animation runs only when calledVisible is
        // set and the visibility really changed. Hidden means INVISIBLE, which keeps its layout
        // space.
        boolean currentVisibility = getVisibility() == VISIBLE;
        if (visible)
        {
            setVisibility(View.VISIBLE);
        }
        else
        {
            setVisibility(View.INVISIBLE);
        }

        if (calledVisible && currentVisibility != visible)
        {
            // Fades in from 0 to 1 or out from 1 to 0. duration stays 0 until setDuration is
            // called.
            AlphaAnimation alphaAnimation = new AlphaAnimation(visible ? 0f : 1f, visible ? 1f : 0f);
            alphaAnimation.setDuration(duration);
            setAnimation(alphaAnimation);
            alphaAnimation.start();
        }
    }

    /**
     * Animates alpha from 0.7 to full opacity.
     */
    public void brighten()
    {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.7f, 1f);
        alphaAnimation.setDuration(350);
        // FillAfter keeps the final alpha after the animation ends, so the view stays bright until
        // dim is called.
        alphaAnimation.setFillAfter(true);

        if (getVisibility() != View.INVISIBLE)
        {
            setAnimation(alphaAnimation);
            alphaAnimation.start();
        }
    }

    /**
     * Animates alpha from full opacity to 0.7.
     */
    public void dim()
    {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.7f);
        alphaAnimation.setDuration(350);
        // Holds 0.7 after the animation until brighten is called.
        alphaAnimation.setFillAfter(true);

        // Skipped while INVISIBLE, but a GONE view still receives the animation.
        if (getVisibility() != View.INVISIBLE)
        {
            setAnimation(alphaAnimation);
            alphaAnimation.start();
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Bitmaps recycled at a detach are loaded again in the same style.
        if (!loaded && leftBitmap != null)
        {
            loadBitmaps(style);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Cleared so the next attach loads the bitmaps again.
        loaded = false;
        SpeedTestApplication.recycleBitmap(centerBitmap, false);

        SpeedTestApplication.recycleBitmap(rightBitmap, false);

        SpeedTestApplication.recycleBitmap(leftBitmap, false);

        System.gc();
    }

}
