/*
 * Holds the server and protocol of the current test run and whether any reading has arrived, so a
 * failed TCP latency step can be retried. reset restores the defaults: no server, HTTP and no
 * reading.
 */
package com.dranenor.speedtestengine;

import com.dranenor.error.TestError;
import com.dranenor.error.TestPhase;
import com.dranenor.speedtest.suite.Reading;

class PendingTestState {
    private Server server;
    private Protocol protocol = Protocol.Http;
    private boolean latencyRecorded = false;

    /**
     * A retry is allowed only for a TCP run that failed in the latency phase, before any reading
     * came in, with a server still set.
     */
    boolean canRetryWithHttp(TestError error) {
        return this.protocol == Protocol.Tcp &&
                error.getPhase() == TestPhase.LATENCY &&
                !this.latencyRecorded &&
                this.server != null;
    }

    /**
     * Readings of any test type set the flag, not just latency readings.
     */
    void markReadingReceived(TestType type, Reading reading) {
        this.latencyRecorded = true;
    }

    void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    void setServer(Server server) {
        this.server = server;
    }

    Server getServer() {
        return server;
    }

    void reset() {
        this.server = null;
        this.protocol = Protocol.Http;
        this.latencyRecorded = false;
    }
}
