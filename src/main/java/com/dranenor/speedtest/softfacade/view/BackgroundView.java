package com.dranenor.speedtest.softfacade.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.gfx.ColorFilters;
import com.dranenor.speedtest.view.BitmapUtils;
import com.yuelong.wangsuceshi.R;

public class BackgroundView extends View
{
    /**
     * One static reference is shared by all instances. Both getters return whichever view was last
     * set.
     */
    private static BackgroundView currentBackground;

    /**
     * Background drawable.
     */
    private BitmapDrawable backgroundDrawable;

    /**
     * Color filter creating highlighting effect.
     */
    private ColorFilter colorFilter;

    /**
     * Flag that determines if background is shown in highlighted state.
     */
    private boolean highlighted = false;

    public static BackgroundView getCurrentBackgroundView()
    {
        return currentBackground;
    }

    public static void setCurrentBackgroundView(BackgroundView view)
    {
        currentBackground = view;
    }

    public static BackgroundView getBackgroundView()
    {
        return currentBackground;
    }

    public BackgroundView(Context context)
    {
        super(context);
    }

    public BackgroundView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BackgroundView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Built on first draw, when width and height are known. The cached bitmap is kept until
        // detach, so later size changes do not rebuild it.
        if (backgroundDrawable == null)
        {
            backgroundDrawable = createBackground();
        }

        // The filter is reapplied on every draw, so a setHighlighted change shows at the next
        // draw. setHighlighted does not invalidate by itself; refresh does.
        backgroundDrawable.setColorFilter(colorFilter);
        backgroundDrawable.draw(canvas);
    }

    /**
     * Creates background drawable object.
     *
     * @return drawable background
     */
    private BitmapDrawable createBackground()
    {
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapUtils.createDensityBitmap(getContext(), getWidth(), getHeight(), conf);
        Canvas c = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        // draw upper part
        paint.setColor(0xFF001920);
        // Integer halving makes the bands meet exactly. With height 801 the top covers rows 0 to
        // 399 and the bottom starts at 400.
        c.drawRect(new Rect(0, 0, getWidth(), getHeight() / 2), paint);

        // draw bottom part
        paint.setColor(0xFF00161E);
        c.drawRect(new Rect(0, getHeight() / 2, getWidth(), getHeight()), paint);

        // draw extra image with background pattern
        Bitmap bitmapToDraw = BitmapFactory.decodeResource(getResources(), R.drawable.bg_screen);
        // The pattern is centred horizontally. Its top comes from getAdjustForTop and may be
        // negative, so the image can start above the view.
        c.drawBitmap(bitmapToDraw, (bitmap.getWidth() - bitmapToDraw.getWidth()) / 2, getAdjustForTop(), null);
        // The pattern has already been copied into the target bitmap, so the decoded copy is
        // recycled right away.
        bitmapToDraw.recycle();
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return drawable;
    }

    /**
     * Calculates the top position of the background pattern image.
     *
     * @return top of background image
     */
    public int getAdjustForTop()
    {
        // Example, taking dpToPx as 1 px per dp with height 600: available space is 548, and 548 -
        // 203 = 345 >= 250. gaugeEnd is 548 - 213 = 335, so the adjustment becomes 138 + (335 -
        // 250) / 2 = 180, and the result is 180 + 234 - 456 = -42.
        int actualHeight = getHeight();
        int buttonPanelHeight = SpeedTestApplication.dpToPx(82);
        int idealGaugePaneHeight = SpeedTestApplication.dpToPx(250);
        int minimalGaugePaneHeight = SpeedTestApplication.dpToPx(60);
        int idealHeaderHeight = SpeedTestApplication.dpToPx(46);
        int idealAdHeight = SpeedTestApplication.dpToPx(234);
        // determine rule for forming screen
        int mainParentTopadjustment = idealHeaderHeight + buttonPanelHeight + SpeedTestApplication.dpToPx(10);
        int axisMargin = SpeedTestApplication.dpToPx(15);
        // hmm, sometimes it's not possible to hit the ideal conditions and even
        // minimal height conditions
        // ideally shown layout height
        int availabeVertialSpace = actualHeight - SpeedTestApplication.dpToPx(52);
        // This branch runs when space beyond header, buttons, minimal gauge and margin still fits
        // the ideal gauge. Otherwise the else branch moves the gauge by half the spare height, and
        // only when that half exceeds 10 dp.
        if (availabeVertialSpace - (idealHeaderHeight + buttonPanelHeight + minimalGaugePaneHeight + axisMargin) >= idealGaugePaneHeight)
        {
            //start moving to center vertically
            int gaugeEnd = availabeVertialSpace - (mainParentTopadjustment + minimalGaugePaneHeight + axisMargin);

            if ((gaugeEnd - idealGaugePaneHeight) / 2 > 0)
            {
                mainParentTopadjustment += (gaugeEnd - idealGaugePaneHeight) / 2;
            }
        }
        else
        {
            // move only by half with of space left between top of gauge and bottom of top panel
            int gaugeheight = availabeVertialSpace - (buttonPanelHeight + idealHeaderHeight);
            // if available vertical space is too small move it only by half, don't touch top panels
            if ((gaugeheight - idealGaugePaneHeight) / 2 > SpeedTestApplication.dpToPx(10))
            {
                mainParentTopadjustment += (gaugeheight - idealGaugePaneHeight) / 2;
            }
        }

        // 234 - 456 gives a constant -222 dp, so the pattern top is always the adjustment minus
        // 222 dp.
        return mainParentTopadjustment + idealAdHeight - SpeedTestApplication.dpToPx(456);
    }

    public void refresh()
    {
        invalidate();
    }

    /**
     * Changes background displayed state to highlighted.
     *
     * @param value new highlight state
     */
    public void setHighlighted(boolean value)
    {
        this.highlighted = value;
        if (value)
        {
            // The highlight filter replaces any previous one, and false removes it.
            colorFilter = ColorFilters.createColorFilter(0, 34, 0, 162);
        }
        else
        {
            colorFilter = null;
        }
    }

    /**
     * Reports if background displayed state is highlighted.
     *
     * @return true if highlighted
     */
    public boolean isHighlighted()
    {
        return highlighted;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Each layout pass stores the current height as the application's background height.
        SpeedTestApplication.instance.setBackgroundHeight(getHeight());
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Frees the cached bitmap. A later draw rebuilds it because the field is null.
        releaseBitmap();
    }

    private void releaseBitmap()
    {
        if (backgroundDrawable != null)
        {
            Bitmap bitmap = backgroundDrawable.getBitmap();
            // The field is cleared before recycling, so onDraw never reuses the recycled bitmap.
            backgroundDrawable = null;
            SpeedTestApplication.recycleBitmap(bitmap, true);
        }
    }
}
