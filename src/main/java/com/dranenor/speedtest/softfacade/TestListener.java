package com.dranenor.speedtest.softfacade;

import com.dranenor.speedtest.suite.Reading;
import com.dranenor.speedtestengine.TestType;

/**
 * Receives readings per test type as they are added and updated, twelve phase steps, and start,
 * reset and finish events.
 */
public interface TestListener {
	void onReadingAdded(TestType type, Reading r);
	void onReadingUpdated(TestType type, Reading r);

	void onRefreshRequested();
	void onLatencyStarted();
	void onLatencyProgress();
	void onLatencyUpdated();
	void onDownloadStarted();
	void onDownloadUpdated();
	void onDownloadFinished();
	void onUploadStarted();
	void onUploadUpdated();
	void onUploadFinished();
	void onResultReady();
	void onTestError();

	void onTestStarted();
	void onTestReset();
	void onTestFinished();
}
