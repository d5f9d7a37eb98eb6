package com.dranenor.speedtestengine;

/**
 * The checkers here report at most once per check, because each clears or replaces its callback
 * before calling it.
 */
public interface LatencyCallback {
    /**
     * Failure indicates that the latency check failed and the latency is unknown
     */
    void onFailure();

    /**
     * Success indicates that the latency check successfully retrieved the latency.
     * <p/>
     * The latency value does not necessarily mean that the latency is good enough
     * to be considered for the server suite operation. The Server Selector is
     * responsible for interpreting the result and making decisions based on
     * the latency value.
     *
     * @param latencyMillis latency in milliseconds.
     */
    void onSuccess(long latencyMillis);
}
