/*
 * Exercises the app's own OptOutTracker against the fake server of an AppRun, without launching an
 * activity. A track call is pending until the tracker learns its opt status from the server.
 * sentTracks counts the "/l/" requests the server received, which are the track calls that went
 * out. Each test waits on the tracker's status or on the server's requests, and then idles briefly
 * before checking that nothing more was sent.
 */
package com.weldelio.zdbbmobiletracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.dranenor.speedtest.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Track calls wait while the opt status is unknown, go out once the server and the device both
 * allow tracking, and are dropped when either refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerGatingTest {
    private final AppRun run = new AppRun();
    /**
     * Field initialisers run in the order written, so run already exists when the tracker is taken
     * from its app.
     */
    private final OptOutTracker tracker = run.app.getTracker();

    @After
    public void tearDown() {
        run.stop();
    }

    private long sentTracks() {
        return run.server.getTrackerRequests().stream().filter(r -> r.path.startsWith("/l/")).count();
    }

    @Test
    public void aTrackCallIsQueuedWhileUnknownAndSentWhenBothAllow() {
        tracker.trackWithParams(Collections.singletonMap("action", "start"));
        // The status is not known yet right after the call, so the call waits in the pending list
        // and nothing has reached the server.
        assertEquals(1, tracker.getPendingRequests().size());
        assertEquals(0, sentTracks());

        // The send follows the status check without a further call from the test. Once it has gone
        // out, the status is ENABLED and the pending list is empty.
        AppRun.waitFor("the track request", 10000, () -> sentTracks() == 1);
        assertEquals(OptStatus.ENABLED, tracker.getServerStatus());
        assertTrue(tracker.getPendingRequests().isEmpty());
        assertEquals("start", run.server.getTrackerRequests().stream()
                .filter(r -> r.path.startsWith("/l/")).findFirst().get().params.get("action"));
    }

    @Test
    public void trackCallsAreDroppedWhenTheServerSaysOptedOut() {
        // Marks the id "a1b2c3d4" as opted out at the server, so this app's status check comes
        // back DISABLED.
        run.server.setOptedOut("a1b2c3d4", true);
        tracker.trackWithParams(Collections.singletonMap("action", "start"));
        AppRun.waitFor("the opt status", 10000, () -> tracker.getServerStatus() == OptStatus.DISABLED);
        AppRun.idle(300);

        // Once DISABLED is known, a new call is dropped at once rather than queued, as is the
        // start call made earlier.
        tracker.trackWithParams(Collections.singletonMap("action", "end"));
        AppRun.idle(300);
        assertTrue(tracker.getPendingRequests().isEmpty());
        assertEquals(0, sentTracks());
    }

    @Test
    public void aDeviceWithoutAnIdStillAsksForItsStatus() {
        // A null ANDROID_ID leaves the device with no id.
        Settings.Secure.putString(run.app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        tracker.checkStatus();
        AppRun.waitFor("the opt status", 10000, () -> tracker.getServerStatus() == OptStatus.ENABLED);
        // No track call was made, so the first request is the status check, and its id parameter
        // carries the literal text "[DEVICE_ID]".
        assertEquals("[DEVICE_ID]", run.server.getTrackerRequests().get(0).params.get("id"));
    }
}
