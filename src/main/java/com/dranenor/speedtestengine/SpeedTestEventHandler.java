/*
 * Receives test events from the engine and applies them to the owning SpeedTestHandler. Each
 * callback first checks that this object is still owner.engineListener, so events reaching a
 * replaced handler are ignored. Completed readings fill in testResult and are then passed to
 * listeners. Failures may post an error result and then either call fallbackToV2 or surface
 * through onTestError. onFinished releases the engine and starts an IP refresh.
 */
package com.dranenor.speedtestengine;

import android.util.Log;

import com.dranenor.error.TestError;
import com.dranenor.speedtest.suite.Reading;

class SpeedTestEventHandler implements TestEventListener {
    final SpeedTestHandler owner;

    SpeedTestEventHandler(SpeedTestHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onTestStart(TestType type) {
        if (owner.engineListener != this) {
            return;
        }
    }

    @Override
    public void onTestUpdate(TestType type, Reading reading) {
        if (owner.engineListener != this) {
            return;
        }

        if (owner.debugLogging) {
            SpeedTestEngine.getInstance().getLogger().verbose("SpeedTestHandler", "onTestUpdate");
        }

        // Marking any reading here makes canRetryWithHttp false for a later latency failure.
        owner.engineState.markReadingReceived(type, reading);

        owner.listeners.notifyUpdate(type, reading);
    }

    @Override
    public void onTestComplete(TestType type, Reading reading) {
        if (owner.engineListener != this) {
            return;
        }

        if (owner.debugLogging) {
            SpeedTestEngine.getInstance().getLogger().verbose("SpeedTestHandler", "onTestComplete");
        }

        // Latency marks the result partial. Download and upload count only with a bandwidth above
        // zero, setting complete or successful respectively, so a zero reading leaves those flags
        // untouched.
        switch (type) {
            case Latency:
                owner.testResult.setLatency(reading.getLatencyMillis());
                owner.testResult.setPartial(true);
                break;
            case Download:
                final long downloadBandwidth = reading.getBandwidth();
                if (downloadBandwidth > 0) {
                    owner.testResult.setDownload(downloadBandwidth);
                    owner.testResult.setComplete(true);
                }
                break;
            case Upload:
                final long uploadBandwidth = reading.getBandwidth();
                if (uploadBandwidth > 0) {
                    owner.testResult.setUpload(uploadBandwidth);
                    owner.testResult.setSuccessful(true);
                }
                break;
        }

        // Listeners are told before acceptsForType is asked, so they see the last reading even
        // when the run is then cancelled.
        owner.listeners.notifyComplete(type, reading);
        if (!owner.delegate.acceptsForType(owner, type)) {
            owner.resumeEngine();
        }
    }

    @Override
    public void onTestFailed(TestType type, TestError error) {
        if (owner.engineListener != this) {
            return;
        }

        if (owner.debugLogging) {
            Log.v("SpeedTestHandler", "onTestFailed");
        }

        Log.w("SpeedTestHandler", String.format("Current test \"%s\" did not succeed.", type.toString()));

        // Posted before the retry decision, so the error result is sent even when fallbackToV2
        // follows.
        if (SpeedTestEngine.getInstance().isErrorReporting()) {
            owner.postErrorResult(error);
        }

        if (owner.engineState.canRetryWithHttp(error)) {
            owner.fallbackToV2();
        } else {
            owner.onTestError(error);
        }
    }

    @Override
    public void onFinished() {
        if (owner.engineListener != this) {
            return;
        }

        owner.releaseEngine();
        owner.startIpRefresh();
    }
}
