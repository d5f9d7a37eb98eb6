/*
 * Runs when a server-list request finishes and moves the owning SpeedTestHandler on from it. On
 * success it records preparation success and, the first time only, calls onPrepared unless a test
 * has already started; a later success just clears engineBusy. On failure it reports
 * COULD_NOT_DOWNLOAD_SERVERS through onTestError. It then clears serverListRequested and, if a
 * location change was queued meanwhile, schedules a new list fetch when the queued location is
 * judged better than the IP location.
 */
package com.dranenor.speedtestengine;

import android.location.Location;

import com.dranenor.error.ErrorCode;
import com.dranenor.error.TestError;

class ServerListRunnable implements Runnable {
    final SpeedTestHandler owner;
    final RetrieveServerListTask serverListRequest;

    ServerListRunnable(SpeedTestHandler owner, RetrieveServerListTask serverListRequest) {
        this.owner = owner;
        this.serverListRequest = serverListRequest;
    }

    @Override
    public void run() {
        if (owner.debugLogging) {
            SpeedTestEngine.getInstance().getLogger()
                    .verbose("SpeedTestHandler", "retrieveServerList complete");
        }

        // A null success value counts as failure, the same as false.
        if (serverListRequest.getResultCallback().getSuccess() != null && serverListRequest.getResultCallback().getSuccess() == true) {
            owner.preparationSuccess = true;

            if (!owner.serverListHandled) {
                owner.serverListHandled = true;

                // Only continue preparation when no test is running yet
                if (!owner.testStarted) {
                    owner.onPrepared();
                }
            } else {
                owner.engineBusy = false;
            }
        } else {

            TestError error = new TestError(SpeedTestHandler.preparationError, ErrorCode.COULD_NOT_DOWNLOAD_SERVERS);
            owner.onTestError(error);
        }


        // Cleared on both outcomes, before any follow-up fetch is scheduled.
        owner.serverListRequested = false;

        // A location change arrived while the list was loading; refresh the servers if needed
        if (owner.locationPending) {
            owner.locationPending = false;

            Location ipLocation = SpeedTestEngine.getInstance().getIpLocation();

            if (owner.isNewLocationBetter(ipLocation, owner.pendingLocation)) {
                if (owner.debugLogging) {
                    SpeedTestEngine.getInstance().getLogger()
                            .verbose("SpeedTestHandler", String.format("Running server update since location changed by %f.   %f/%f to %f/%f",
                                    (owner.pendingLocation != null && ipLocation != null) ? owner.pendingLocation.distanceTo(ipLocation) : -1.0F,
                                    ipLocation != null ? ipLocation.getLatitude() : -1.0,
                                    ipLocation != null ? ipLocation.getLongitude() : -1.0,
                                    owner.pendingLocation.getLatitude(),
                                    owner.pendingLocation.getLongitude()));
                }

                // Posted with a 5 ms delay; ServerUpdateRunnable reads the engine's current
                // location when it runs, not pendingLocation.
                owner.handler.postDelayed(new ServerUpdateRunnable(this), 5);
            }
        }
    }
}
