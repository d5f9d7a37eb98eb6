/*
 * Tracks a level that either rests or moves linearly from one value to another over 250 ms;
 * getLevel computes the current value from the time passed in.
 */
package com.dranenor.speedtest.softfacade.gauge;

/**
 * Vertical offset of the gauge in pixels (the "level"). It is set on the UI thread and on the
 * render thread, so every method is synchronized.
 */
public class GaugeModel {

	private static final long DURATION = 250;

	private int from;
	private int to;
	private long startTime;
	private boolean finished = true;

	public synchronized void setLevel(int level) {
		from = level;
		to = level;
		finished = true;
	}

	public synchronized int getLevel(long now) {
		if (finished) {
			return to;
		}
		float t = (now - startTime) / (float) DURATION;
		if (t >= 1) {
			finished = true;
			return to;
		}
		// For example, a move from 0 to 100 started at 1000 and read at 1125 gives t 0.5 and level
		// 50. The cast truncates any fraction.
		return (int) (from + (to - (float) from) * t);
	}

	public synchronized boolean isFinished() {
		return finished;
	}

	public synchronized void startAnimation(long now, int from, int to) {
		this.from = from;
		this.to = to;
		startTime = now;
		finished = false;
	}
}
