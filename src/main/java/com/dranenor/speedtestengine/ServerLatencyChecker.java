/*
 * Runs one check per instance with at most two attempts, a TCP one and, if it fails, an HTTP one,
 * each through a fresh checker. Fields shared with ServerLatencyCallback are package-visible so
 * the callback can read the protocol, set the fallback flag and rerun.
 */
package com.dranenor.speedtestengine;

import com.dranenor.speedtest.suite.TestSettings;
import com.dranenor.speedtest.v3suite.JniCommandLoop;
import com.dranenor.speedtest.v3suite.SuiteConfigV3;
import com.dranenor.speedtestengine.config.TestSuiteConfig;

import java.util.concurrent.ExecutorService;

/**
 * ServerLatencyChecker runs the latency check of a single server.
 * 
 * <p>
 * Servers with a host are checked over TCP first. If the TCP check
 * fails, the latency check is retried using HTTP.
 * 
 * <p>
 * Servers without a host are checked over HTTP directly.
 */
public class ServerLatencyChecker implements LatencyChecker {
	private final ExecutorService executor;
	private final JniCommandLoop commandLoop;
	private final TestSuiteConfig suiteConfig;
	boolean useTcpFallback = false;
	Protocol protocol = Protocol.Http;
	Server server;
	LatencyCallback pendingCallback;
	LatencyCallback activeCallback;
	private boolean started = false;

	public ServerLatencyChecker(ExecutorService executor, JniCommandLoop commandLoop, TestSuiteConfig suiteConfig) {
		this.executor = executor;
		this.commandLoop = commandLoop;
		this.suiteConfig = suiteConfig;
	}

	@Override
	public void setCallback(LatencyCallback callback) {
		pendingCallback = callback;
	}

	@Override
	public void check(Server server) {
		// A second call throws, so each instance checks one server once.
		if (started) {
			throw new IllegalStateException("Already run");
		}
		started = true;
		this.server = server;

		runCheck();
	}

	/**
	 * protocol and activeCallback are set before check because the V2 and V3 checkers report
	 * failure from inside check when it throws. The callback compares itself with activeCallback
	 * and reads protocol.
	 */
	final void runCheck() {
		LatencyChecker checker;
		Protocol selectedProtocol;
		String host = server.getHost();
		if (useTcpFallback || host == null) {
			selectedProtocol = Protocol.Http;
			checker = createHttpChecker(executor, suiteConfig.getSuiteConfig());
		} else {
			selectedProtocol = Protocol.Tcp;
			checker = createTcpChecker(commandLoop, suiteConfig.getSuiteConfigV3());
		}
		protocol = selectedProtocol;
		activeCallback = new ServerLatencyCallback(this, checker);
		checker.setCallback(activeCallback);
		checker.check(server);
	}

	/**
	 * Protected factories let subclasses substitute the checker used for each protocol.
	 */
	protected LatencyChecker createTcpChecker(JniCommandLoop commandLoop, SuiteConfigV3 suiteConfig) {
		return new ServerLatencyCheckerV3(commandLoop, suiteConfig);
	}

	protected LatencyChecker createHttpChecker(ExecutorService executor, TestSettings suiteConfig) {
		return new ServerLatencyCheckerV2(executor, suiteConfig);
	}
}
