/*
 * Strokes one arc whose length grows with progress. setProgress stores the value and invalidates,
 * and onDraw redraws the arc from it.
 */
package com.dranenor.speedtest.softfacade.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.dranenor.speedtest.SpeedTestApplication;

/**
 * Latency progress, drawn as an arc over the dial's scale. The view is placed 3 dp right of and
 * 14 dp above the dial, so the dial's pivot is at (170 dp, 170 dp) here; the arc follows the scale
 * band (radius 106 to 132 dp) from its start at -208.27 degrees over progress times 236.57 degrees.
 */
public class GaugeChartView extends View
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds;
    private float progress;

    public GaugeChartView(Context context)
    {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(SpeedTestApplication.dpToPx(26));
        paint.setColor(Color.rgb(126, 255, 0));
        // The 119 dp radius is the middle of the 106 to 132 dp band. The 26 dp stroke is centred
        // on it, so it covers exactly that band.
        float left = SpeedTestApplication.dpToPx(170 - 119);
        float right = SpeedTestApplication.dpToPx(170 + 119);
        arcBounds = new RectF(left, left, right, right);
    }

    /**
     * @param progress 0 for none to 1 for the full scale
     */
    public void setProgress(float progress)
    {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // progress is not clamped: 0.5 sweeps 118.285 degrees, and values above 1 run past the
        // scale's end. With useCenter false only the stroke is drawn.
        canvas.drawArc(arcBounds, -208.27f, 236.57f * progress, false, paint);
    }
}
