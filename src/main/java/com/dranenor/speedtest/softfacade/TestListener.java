package com.dranenor.speedtest.softfacade;

import com.dranenor.speedtest.suite.Reading;
import com.dranenor.speedtestengine.TestType;

/**
 * Receives download and upload readings as they arrive, twelve phase steps, and latency-finished,
 * reset and before-download events.
 */
public interface TestListener {
	void onDownloadReading(TestType type, Reading r);
	void onUploadReading(TestType type, Reading r);

	void onRefreshRequested();
	void onLatencyStarted();
	void onLatencyProgress();
	void onLatencyComplete();
	void onDownloadStarted();
	void onDownloadComplete();
	void onDownloadFinished();
	void onUploadStarted();
	void onUploadComplete();
	void onUploadFinished();
	void onResultReady();
	void onTestError();

	void onLatencyFinished();
	void onTestReset();
	void onBeforeDownload();
}
