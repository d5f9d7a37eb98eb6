package com.dranenor.speedtestengine;

/**
 * The checkers in this package accept a single check() call; a second one throws
 * IllegalStateException.
 */
public interface LatencyChecker {
	/**
	 * Set the callback which will interpret the latency result.
	 *
	 * The callback will be given to the class that actually executes
	 * the latency test and it may not be the same type that's given to
	 * this method.
	 *
	 * In other words, don't rely on receiving the same instance that
	 * was set with this method!
	 *
	 * The callback should be considered the canonical method of success
	 * or failure.
	 */
	void setCallback(LatencyCallback callback);

	/**
	 * Attempt a latency check of the server.
	 */
	void check(Server server);
}
