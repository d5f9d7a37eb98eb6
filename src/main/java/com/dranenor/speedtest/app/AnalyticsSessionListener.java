package com.dranenor.speedtest.app;

import com.dranenor.framework.Lifecycle;
import com.weldelio.zdbbmobiletracker.OptOutTracker;

public class AnalyticsSessionListener implements Lifecycle {
	private final OptOutTracker tracker;

	public AnalyticsSessionListener(OptOutTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public void start() {
	}

	/**
	 * Tracking status is checked and queried only when the lifecycle stops. start does nothing.
	 */
	@Override
	public void stop() {
		tracker.checkStatus();
		tracker.queryTrackingState();
	}

}
