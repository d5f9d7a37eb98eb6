/*
 * Animates opacity either eased over 500 ms or linearly over 1000 ms. getPosition derives the
 * value from the start time and marks the animation finished once the duration has passed.
 */
package com.dranenor.speedtest.softfacade.gauge;

/**
 * Gauge opacity from 0 (hidden) to 1 (shown). It is set on the UI thread and read on the render
 * thread, so every method is synchronized.
 */
public class GaugeOpacityModel {

	private static final long EASED_DURATION = 500;
	private static final long LINEAR_DURATION = 1000;

	private float from;
	private float to;
	private long startTime;
	private long duration;
	private boolean linear;
	private boolean finished = true;

	public synchronized void setPosition(float position) {
		from = position;
		to = position;
		finished = true;
	}

	public synchronized float getPosition(long now) {
		if (finished) {
			return to;
		}
		float t = (now - startTime) / (float) duration;
		if (t >= 1) {
			finished = true;
			return to;
		}
		// The eased form speeds up and then slows down: (1 - cos(pi t)) / 2.
		float eased = linear ? t : (float) (1 - Math.cos(Math.PI * t)) / 2;
		// For example, an eased move from 0 to 1 read 125 ms in gives t 0.25 and about 0.146; a
		// linear one read 250 ms in gives 0.25.
		return from + (to - from) * eased;
	}

	public synchronized boolean isFinished() {
		return finished;
	}

	public synchronized void animateTo(float target, long now) {
		start(target, now, EASED_DURATION, false);
	}

	public synchronized void animateToLinear(float target, long now) {
		start(target, now, LINEAR_DURATION, true);
	}

	/**
	 * Starts from the value shown at now, so a running animation turns without a jump.
	 */
	private void start(float target, long now, long duration, boolean linear) {
		// This read may mark the old animation finished; finished is set false again below.
		from = getPosition(now);
		to = target;
		startTime = now;
		this.duration = duration;
		this.linear = linear;
		finished = false;
	}
}
