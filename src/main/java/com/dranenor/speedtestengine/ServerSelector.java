/*
 * Pings candidates one at a time, each through a fresh checker from createChecker and a
 * ServerPingCallback holding this selector and the server. Once no candidate remains, it reports
 * bestServer to the listener. start issues only the first ping; each later one needs another
 * pingNext call.
 */
package com.dranenor.speedtestengine;

import android.util.Log;

import com.dranenor.speedtest.v3suite.JniCommandLoop;
import com.dranenor.speedtestengine.config.TestSuiteConfig;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * ServerSelector pings candidate servers one at a time to select a server.
 * <p/>
 * <p>
 * It first takes up to the configured number of servers from the list,
 * then up to 10 further usable servers that have not been pinged yet.
 */
public class ServerSelector {
	/**
	 * Server overrides neither equals nor hashCode, so this set tracks instances, not ids.
	 */
	private final HashSet<Server> pinged = new HashSet<Server>();
	private final ExecutorService executor;
	private final JniCommandLoop commandLoop;
	private final TestSuiteConfig suiteConfig;
	private List<Server> servers;
	private ServerSelectorListener listener;
	ServerPingCallback pingCallback;

	private boolean started = false;
	private boolean cancelled = false;

	private int nextCandidateIndex = 0;
	private int pingedCount = 0;
	private int targetCount = 0;
	private int scanIndex = 0;
	private int fallbackCount = 0;

	long bestLatency = Long.MAX_VALUE;
	Server bestServer = null;
	private boolean verbose = false;

	public ServerSelector(ExecutorService executor, JniCommandLoop commandLoop, TestSuiteConfig suiteConfig, List<Server> servers) {
		this.servers = servers;
		this.executor = executor;
		this.commandLoop = commandLoop;
		this.suiteConfig = suiteConfig;
		// The sequential phase stops after this many non-null servers.
		targetCount = suiteConfig.getRounds();
	}

	public void setListener(ServerSelectorListener listener) {
		this.listener = listener;
	}

	public void start() {
		if (started) {
			throw new IllegalStateException("Already run");
		}
		started = true;

		if (verbose) {
			Log.v("ServerSelector", String.format("Select server of %d server(s) based on ping", targetCount));
		}
		pingNext();
	}

	public void cancel() {
		cancelled = true;
	}

	/**
	 * When cancelled this does nothing, so finish never runs and the listener is never called. A
	 * server is recorded as pinged before its check starts.
	 */
	final void pingNext() {
		if (cancelled) {
			if (verbose) {
				Log.v("ServerSelector", "pingForClosestServerNext cancelled");
			}
		} else {
			Server server = nextServer();
			if (server == null) {
				finish();
			} else {
				pinged.add(server);
				LatencyChecker pingChecker = pingServer(server);
				pingChecker.check(server);
			}
		}
	}

	private Server nextServer() {
		Server server = nextSequentialServer();
		if (server == null) {
			server = nextFallbackServer();
		}
		return server;
	}

	private Server nextSequentialServer() {
		Server server = null;
		int size = servers.size();
		// null entries use up an index but not the count. Trace with targetCount 3 and 20 usable
		// servers: indexes 0, 1 and 2 come from here. The fallback scan then starts at index 0,
		// skips those three and returns indexes 3 through 12. After that null ends the run, 13
		// pings in all.
		if (nextCandidateIndex < size && pingedCount < targetCount) {
			server = servers.get(nextCandidateIndex++);
			if (server != null) {
				++pingedCount;
			}
		}
		return server;
	}

	private Server nextFallbackServer() {
		Server server;
		int size = servers.size();
		// scanIndex only moves forward, so each entry is examined at most once, and unusable
		// servers are never fallback candidates.
		while (scanIndex < size && fallbackCount < 10) {
			server = servers.get(scanIndex++);
			if (server != null && server.isUsable() && !pinged.contains(server)) {
				++fallbackCount;
				return server;
			}
		}
		return null;
	}

	private void finish() {
		if (cancelled) {
			return;
		}
		// Whatever the package-visible bestServer holds at this point is reported, with null
		// meaning no server was found.
		if (listener != null) {
			if (bestServer == null) {
				listener.onNoServerFound();
			} else {
				listener.onServerSelected(bestServer);
			}
		}
	}

	/**
	 * Creates the latency checker for the given server and attaches a callback to it.
	 */
	private LatencyChecker pingServer(Server server) {
		LatencyChecker pingChecker = createChecker(server);
		// Replaced on each ping, so it refers only to the latest server.
		this.pingCallback = new ServerPingCallback(this, pingChecker, server);
		pingChecker.setCallback(this.pingCallback);
		return pingChecker;
	}

	protected LatencyChecker createChecker(Server server) {
		return new ServerLatencyChecker(executor, commandLoop, suiteConfig);
	}
}
