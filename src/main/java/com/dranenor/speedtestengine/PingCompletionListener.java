/*
 * Ends the pinging phase of a SpeedTestHandler when server selection finishes. Both outcomes clear
 * the pinger, mark a reset as pending and notify listeners. If a start came in meanwhile, they
 * also start the test.
 */
package com.dranenor.speedtestengine;

/**
 * Receives the server selection outcome. Only the owner's current pingListener may act, so
 * callbacks from a replaced selector are dropped.
 */
class PingCompletionListener implements ServerSelectorListener {
    final SpeedTestHandler owner;

    PingCompletionListener(SpeedTestHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onServerSelected(Server server) {
        if (!this.isCurrent()) {
            return;
        }

        // The default server is set before finishPinging, so a start queued during pinging uses it.
        owner.defaultServer = server;

        this.finishPinging();
    }

    /**
     * When no server is found, defaultServer keeps its earlier value, but pinging still ends the
     * same way.
     */
    @Override
    public void onNoServerFound() {
        if (this.isCurrent()) {
            this.finishPinging();
        }
    }

    private void finishPinging() {
        owner.clearPinger();

        owner.resetPending = true;

        // pingStarted is read and cleared before listeners are notified, so onPrepared runs at
        // most once and only after the reset notification.
        boolean startTest = owner.pingStarted;
        owner.pingStarted = false;

        owner.listeners.notifyReset();

        if (startTest) {
            // A start was requested while pinging; run it now that the reset was notified.
            owner.onPrepared();
        }
    }

    /**
     * Compares by reference, so another PingCompletionListener for the same owner still does not
     * count as current.
     */
    private boolean isCurrent() {
        return owner.pingListener == this;
    }
}
