/*
 * Single-use TCP-style check. A SuiteRunnerV3 latency suite is built for the server's host on the
 * command loop, with this object as its listener. The first completion or failure is passed to the
 * callback, which is cleared before use so later events reach nobody.
 */
package com.dranenor.speedtestengine;

import android.os.Handler;
import android.util.Log;

import com.dranenor.error.TestError;
import com.dranenor.framework.HandlerScheduler;
import com.dranenor.framework.Scheduler;
import com.dranenor.speedtest.suite.Reading;
import com.dranenor.speedtest.v3suite.JniCommandLoop;
import com.dranenor.speedtest.v3suite.SuiteConfigV3;

public class ServerLatencyCheckerV3 implements TestEventListener, LatencyChecker {
	private final Scheduler scheduler;

	private final JniCommandLoop commandLoop;
	private final SuiteConfigV3 suiteConfig;
	private LatencyCallback callback;
	private SuiteRunnerV3 latencyTest;
	private boolean started = false;

	public ServerLatencyCheckerV3(JniCommandLoop commandLoop, SuiteConfigV3 suiteConfig) {
		this.commandLoop = commandLoop;
		this.suiteConfig = suiteConfig;
		// The no-argument Handler binds to the constructing thread's Looper, so this must be
		// constructed on a thread that has one; scheduled work then runs on that thread.
		scheduler = new HandlerScheduler(new Handler());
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
			// The host string is the test's target; ServerLatencyChecker routes only servers with
			// a non-null host here.
			latencyTest = createLatencyTest(server.getHost());
			latencyTest.addListener(this);

			String uriString = server.getHost();
			Log.d("ServerLatencyCheckerV3",
					String.format("Preparing Latency Test. Uri: %s", uriString));

			latencyTest.start();
		} catch (Exception e) {
			Log.e("ServerLatencyCheckerV3", "Error pinging closest servers", e);
			notifyFailure();
		}
	}

	private void notifyFailure() {
		LatencyCallback callback = this.callback;
		this.callback = null;
		if (callback != null) {
			callback.onFailure();
		}
	}

	protected SuiteRunnerV3 createLatencyTest(String uri) {
		return SuiteRunnerV3.createWithLatencySuite(scheduler, commandLoop, suiteConfig, uri);
	}

	@Override
	public void onFinished() {

	}

	@Override
	public void onTestStart(TestType type) {
	}

	@Override
	public void onTestUpdate(TestType type, Reading reading) {
	}

	@Override
	public void onTestComplete(TestType type, Reading reading) {
		LatencyCallback callback = this.callback;
		this.callback = null;
		if (callback != null) {
			// The latency is read from the completed reading without checking the TestType.
			callback.onSuccess(reading.getLatencyMillis());
		}
	}

	@Override
	public void onTestFailed(TestType type, TestError error) {
		notifyFailure();
	}
}
