/*
 * Single-use HTTP check. check builds a LatencyTest with fixed connect and read timeouts of 1000
 * and the suite's sample count, then starts it on the resolved URL. The test's listener calls
 * deliver the outcome. Each report path clears callback before calling it, so the callback hears
 * at most one result.
 */
package com.dranenor.speedtestengine;

import android.util.Log;

import com.dranenor.error.TestError;
import com.dranenor.speedtest.suite.TestSettings;
import com.dranenor.speedtestengine.tasks.LatencyTest;

import java.net.URI;
import java.net.URL;
import java.util.concurrent.ExecutorService;

/**
 * ServerLatencyCheckerV2 checks a server's latency over HTTP by
 * requesting latency.txt relative to the server's URL.
 */
public class ServerLatencyCheckerV2 implements SpeedTestListener, LatencyChecker {
	private ExecutorService executor;
	private LatencyCallback callback;
	private TestSettings suite;
	private boolean started = false;

	public ServerLatencyCheckerV2(ExecutorService executor, TestSettings suite) {
		this.executor = executor;
		this.suite = suite;
	}

	@Override
	public void setCallback(LatencyCallback callback) {
		this.callback = callback;
	}

	@Override
	public void check(Server server) {
		if (started) {
			throw new IllegalStateException("Already run");
		}
		started = true;

		try {
			LatencyTest latencyTest = new LatencyTest(executor, suite, this);
			latencyTest.setConnectTimeout(1000);
			latencyTest.setReadTimeout(1000);
			latencyTest.setPingCount(suite.getSelectServerLatencySampleCount());

			URI pingUri = (URI.create(server.getUrl())).resolve("latency.txt");
			URL url = pingUri.toURL();
			Log.d("ServerLatencyCheckerV2", String.format("Preparing Latency Test. Url: %s", url.toString()));

			latencyTest.start(url);

		} catch (Exception e) {
			Log.e("ServerLatencyCheckerV2", "Error pinging closest servers", e);
			notifyFailure();
		}
	}

	/**
	 * Shared by the failure paths; it does nothing once callback has been cleared.
	 */
	private void notifyFailure() {
		LatencyCallback callback = this.callback;
		this.callback = null;
		if (callback != null) {
			callback.onFailure();
		}
	}

	@Override
	public void onStarted() {

	}

	@Override
	public void onResults(Measurement... results) {

	}

	@Override
	public void onResult(Measurement result) {
		LatencyCallback callback = this.callback;
		this.callback = null;
		if (callback != null) {
			LatencyMeasurement measurement;
			try {
				measurement = (LatencyMeasurement) result;
			} catch (ClassCastException e) {
				Log.e("ServerLatencyCheckerV2", "Incorrect parameter type", e);
				notifyFailure();
				return;
			}
			// Reports the measurement's getLast value as the latency.
			callback.onSuccess(measurement.getLast());
		}
	}

	@Override
	public void onError(TestError error, Measurement result) {
		notifyFailure();
	}
}
