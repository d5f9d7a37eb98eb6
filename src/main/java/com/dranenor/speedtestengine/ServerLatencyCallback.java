/*
 * Relays one attempt's result to its ServerLatencyChecker. It acts only while it is still the
 * owner's activeCallback and clears that first, so repeated or stale calls are ignored. A TCP
 * failure switches the owner to HTTP and reruns; a success after the fallback clears the server's
 * host.
 */
package com.dranenor.speedtestengine;

class ServerLatencyCallback implements LatencyCallback {
	final ServerLatencyChecker owner;
	private final LatencyChecker checker;

	ServerLatencyCallback(ServerLatencyChecker owner, LatencyChecker checker) {
		this.owner = owner;
		this.checker = checker;
	}

	@Override
	public void onFailure() {
		if (owner.activeCallback == this) {
			owner.activeCallback = null;
			if (owner.protocol == Protocol.Tcp) {
				owner.useTcpFallback = true;
				owner.runCheck();
			} else {
				if (owner.pendingCallback != null) {
					owner.pendingCallback.onFailure();
				}
			}
		}
	}

	@Override
	public void onSuccess(long latencyMillis) {
		if (owner.activeCallback == this) {
			owner.activeCallback = null;
			if (owner.useTcpFallback) {
				owner.server.setHost(null);
			}
			if (owner.pendingCallback != null) {
				owner.pendingCallback.onSuccess(latencyMillis);
			}
		}
	}
}
