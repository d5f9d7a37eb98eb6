/*
 * Eases a needle angle over time. getValue(now) adopts a pending target by restarting the
 * animation from the current eased position, so a retarget mid-move does not jump. The caller
 * supplies the clock, and the durations are in the same units as now.
 */
package com.dranenor.speedtest.softfacade.gauge;

/**
 * Needle angle in degrees. setValue places the needle at once; a target set with setTargetValue
 * is taken up by the next getValue, and the needle moves there from where it is. Mode 1 follows
 * readings with a short step, mode 2 returns to rest more slowly. It is set on the UI thread and
 * on the render thread, so every method is synchronized.
 */
public class SpeedometerModel {

	private static final long FOLLOW_DURATION = 250;
	private static final long REST_DURATION = 1000;

	private int mode = 1;
	private Float target;
	private float from;
	private float to;
	private long startTime;
	/**
	 * true at construction, so before any call getValue returns to, which is 0.
	 */
	private boolean finished = true;

	public synchronized void setValue(float value) {
		target = null;
		from = value;
		to = value;
		finished = true;
	}

	public synchronized void setMode(int mode) {
		this.mode = mode;
	}

	public synchronized void setTargetValue(Float target) {
		this.target = target;
	}

	public synchronized float getValue(long now) {
		if (target != null) {
			// Computed before to is overwritten, so the new leg starts from the current eased
			// position.
			from = positionAt(now);
			to = target;
			startTime = now;
			target = null;
			finished = false;
		}
		return positionAt(now);
	}

	public synchronized boolean isFinished() {
		return finished;
	}

	private float positionAt(long now) {
		if (finished) {
			return to;
		}
		// Any mode other than 2 uses FOLLOW_DURATION. Example: in mode 1, 125 after the start, t
		// is 0.5 and the eased fraction is 1 - 0.25 = 0.75.
		float t = (now - startTime) / (float) (mode == 2 ? REST_DURATION : FOLLOW_DURATION);
		if (t >= 1) {
			finished = true;
			return to;
		}
		// Slows down towards the target: 1 - (1 - t)^2.
		return from + (to - from) * (1 - (1 - t) * (1 - t));
	}
}
