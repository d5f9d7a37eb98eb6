package com.dranenor.speedtest.app;

import com.dranenor.framework.Lifecycle;
import com.weldelio.zdbbmobiletracker.OptOutTracker;

public class AnalyticsSessionListener implements Lifecycle {
	private final OptOutTracker tracker;

	public AnalyticsSessionListener(OptOutTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public void onPause() {
	}

	/**
	 * Tracking status is checked and queried only when the screen resumes. onPause does nothing.
	 */
	@Override
	public void onResume() {
		tracker.checkStatus();
		tracker.queryTrackingState();
	}

}
