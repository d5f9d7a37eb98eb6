/*
 * Reports each test and result-upload callback from the speed test engine as a Google Analytics
 * event, one action name per callback under a single shared category.
 */
package com.dranenor.speedtest.app;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.dranenor.speedtestengine.StatsRecorder;

public class AnalyticsEventReporter implements StatsRecorder {
	private final GoogleAnalyticsTracker analytics;

	public AnalyticsEventReporter(GoogleAnalyticsTracker analytics) {
		this.analytics = analytics;
	}

	@Override
	public void onTestBegin() {
		trackEvent("begin_test");
	}

	@Override
	public void onTestOk() {
		trackEvent("test_ok");
	}

	@Override
	public void onTestError() {
		trackEvent("test_error");
	}

	@Override
	public void onUploadBegin() {
		trackEvent("resultUpload_begin");
	}

	@Override
	public void onUploadOk() {
		trackEvent("resultUpload_ok");
	}

	@Override
	public void onUploadError() {
		trackEvent("resultUpload_error");
	}

	/**
	 * Every event is sent with a null label and a value of -1, so only the action string tells
	 * them apart.
	 */
	private void trackEvent(String action) {
		analytics.trackEvent("Android_Speedtest", action, null, -1);
	}

}
