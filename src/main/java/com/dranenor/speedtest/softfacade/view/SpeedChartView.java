/*
 * Collects thinned (percent, bandwidth) samples in two parallel lists and draws them as one white
 * polyline. addPoint only records, so the caller must invalidate to show new points. reset clears
 * both lists and the maximum, then redraws. The y scale is recomputed from maxBandwidth on every
 * draw, so a new peak rescales all earlier points.
 */
package com.dranenor.speedtest.softfacade.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.dranenor.speedtest.SpeedTestApplication;

import java.util.ArrayList;

/**
 * Line chart of a transfer: x is the transfer percent (0 to 1) across the width, y the bandwidth
 * scaled so the highest point so far touches the top of the chart height.
 */
public class SpeedChartView extends View
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Float> percents = new ArrayList<Float>();
    private final ArrayList<Long> bandwidths = new ArrayList<Long>();
    private long maxBandwidth;
    /**
     * Starts at 0, which draws every point on the top row until setChartHeight is called.
     */
    private int chartHeight;
    /**
     * With the default 0, only points whose percent is below the last kept percent are dropped.
     */
    private float updateRate;

    public SpeedChartView(Context context)
    {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(SpeedTestApplication.dpToPx(1));
        paint.setColor(Color.WHITE);
    }

    public void setChartHeight(int chartHeight)
    {
        this.chartHeight = chartHeight;
    }

    /**
     * @param updateRate smallest percent step between two kept points
     */
    public void setUpdateRate(float updateRate)
    {
        this.updateRate = updateRate;
    }

    public void reset()
    {
        percents.clear();
        bandwidths.clear();
        maxBandwidth = 0;
        invalidate();
    }

    /**
     * Keeps the point only when its percent is at least updateRate past the last kept one.
     */
    public void addPoint(long bandwidth, float percent)
    {
        // Example: with updateRate 0.05 and last kept 0.20, 0.24 is dropped and 0.26 is kept.
        if (!percents.isEmpty() && percent - percents.get(percents.size() - 1) < updateRate)
        {
            return;
        }
        percents.add(percent);
        bandwidths.add(bandwidth);
        // Dropped points never update the maximum.
        maxBandwidth = Math.max(maxBandwidth, bandwidth);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Returns before any division, so an empty chart or all-zero bandwidths draw nothing.
        if (maxBandwidth <= 0)
        {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < percents.size(); i++)
        {
            float x = percents.get(i) * getWidth();
            // Example: chartHeight 100, max 2000 and bandwidth 500 give y 75, a quarter of the
            // height up from the bottom.
            float y = chartHeight - (float) bandwidths.get(i) / maxBandwidth * chartHeight;
            if (i == 0)
            {
                path.moveTo(x, y);
            }
            else
            {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
