package com.dranenor.speedtestengine;

/**
 * Receives the server selection outcome. Only the owner's current pingListener may act, so
 * callbacks from a replaced selector are dropped.
 */
class TestCompletionListener implements ServerSelectorListener {
    final SpeedTestHandler owner;

    TestCompletionListener(SpeedTestHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onServerSelected(Server server) {
        if (!this.isCurrent()) {
            return;
        }

        // The default server is set before finishTest, so a start queued during pinging uses it.
        owner.defaultServer = server;

        this.finishTest();
    }

    @Override
    public void onNoServerFound() {
        if (this.isCurrent()) {
            this.finishTest();
        }
    }

    private void finishTest() {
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

    private boolean isCurrent() {
        return owner.pingListener == this;
    }
}
