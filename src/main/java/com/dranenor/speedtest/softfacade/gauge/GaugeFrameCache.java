/*
 * One volatile Bitmap slot shared across threads. invalidate clears the slot before recycling the
 * old bitmap, so later readers get null rather than the recycled bitmap.
 */
package com.dranenor.speedtest.softfacade.gauge;

import android.graphics.Bitmap;

import com.dranenor.speedtest.SpeedTestApplication;

/**
 * Holds the cached picture of the gauge at rest. invalidate drops and recycles it.
 */
public class GaugeFrameCache {

	private volatile Bitmap frame;

	public Bitmap getFrame() {
		return frame;
	}

	public void setFrame(Bitmap frame) {
		this.frame = frame;
	}

	public void invalidate() {
		Bitmap old = frame;
		frame = null;
		SpeedTestApplication.recycleBitmap(old, false);
	}
}
