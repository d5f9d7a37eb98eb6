/*
 * Drives the whole app through an AppRun and its fake SpeedTestServer, then checks what the
 * reporting produced. The stub analytics SDKs write each call to android.util.Log, which ShadowLog
 * captures and logs() reads back by tag. The server records the opt-out tracker's HTTP requests,
 * which trackerRequests() filters by path prefix. A test run launches the activity, taps start,
 * and waits until the result is stored and the controller is in its Result state. tearDown stops
 * the run after every test.
 */
package com.weldelio.zdbbmobiletracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.TabHost;

import com.dranenor.speedtest.AppRun;
import com.dranenor.speedtest.softfacade.fragments.TestState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import replacement.SpeedTestServer;

/**
 * What the running app reports: screen views and events to Google Analytics, foreground and
 * background to comScore, and test sessions to the opt-out tracker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppTrackingTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own AppRun, app and server.
     */
    private final AppRun run = new AppRun();
    /**
     * Set only by runATest; it stays null in the test that never launches the activity.
     */
    private Activity activity;

    @After
    public void tearDown() {
        run.stop();
    }

    private void runATest() throws Exception {
        // Launching brings the activity to the foreground, which the comScore checks below rely
        // on.
        activity = run.launch();
        run.tapStartButton();
        // the stored row means the app has handled the server's answer to its result post
        AppRun.waitFor("the result", 60000, () -> AppRun.storedResults() == 1
                && run.app.getSpeedTestController().getState() == TestState.Result);
    }

    private static List<String> logs(String tag) {
        // Gives only the message texts, in logged order, so a test can match exact lines or read
        // the last one.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private List<SpeedTestServer.Request> trackerRequests(String path) {
        // The match is on a prefix: "/l/" picks out the session track calls and "/mobile_check"
        // the status checks.
        return run.server.getTrackerRequests().stream().filter(r -> r.path.startsWith(path)).collect(Collectors.toList());
    }

    @Test
    public void screenViewsAndEventsReachAnalyticsAndComScoreHearsForegroundAndBackground() throws Exception {
        runATest();
        List<String> analytics = logs("GoogleAnalyticsTracker");
        assertTrue(analytics.contains("trackPageView page=/speedtest"));
        for (String event : new String[] {"begin_test", "test_ok", "resultUpload_ok"}) {
            // The strings match the stub tracker's line format exactly, so a null label and the
            // value -1 must print as "label=null value=-1".
            assertTrue(event, analytics.contains("trackEvent category=Android_Speedtest action=" + event + " label=null value=-1"));
        }
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Results");
        AppRun.idle(500);
        assertTrue(logs("GoogleAnalyticsTracker").contains("trackPageView page=/results"));

        List<String> comScore = logs("comScore");
        // Only the latest comScore line counts. After launch it is the foreground call, and
        // pausing the controller must turn it into onExitForeground.
        assertEquals("onEnterForeground", comScore.get(comScore.size() - 1));
        run.controller.pause();
        comScore = logs("comScore");
        assertEquals("onExitForeground", comScore.get(comScore.size() - 1));
    }

    @Test
    public void aTestsStartAndEndWithItsResultGoToTheOptOutTrackerThatChecksAtEachResume() throws Exception {
        runATest();
        // The end event goes out after the result, so the test waits until both "/l/" requests,
        // start and end, have arrived.
        AppRun.waitFor("the end of the session", 10000, () -> trackerRequests("/l/").size() == 2);
        // One launch means one resume, so exactly one status check so far.
        assertEquals(1, trackerRequests("/mobile_check").size());
        List<SpeedTestServer.Request> session = trackerRequests("/l/");
        assertEquals("start", session.get(0).params.get("action"));
        assertEquals("end", session.get(1).params.get("action"));
        // The download value in the end event must equal the one the app posted with its result.
        // Both are compared as the server received them.
        assertEquals(run.server.getResultPosts().get(0).get("download"), session.get(1).params.get("download"));

        // Pausing and resuming again must cause a second status check, since the tracker checks at
        // every resume.
        run.controller.pause().resume();
        AppRun.waitFor("the second check", 10000, () -> trackerRequests("/mobile_check").size() == 2);
    }

    @Test
    public void trackCallsAreDroppedWhenTheDeviceLimitsAdTracking() {
        // Reports ad tracking as off, so the server may allow tracking while the device still
        // refuses it.
        DeviceIdProvider limited = new DeviceIdProvider(run.app) {
            @Override
            public boolean isAdTrackingEnabled() {
                return false;
            }
        };
        // A tracker of its own, built outside the app's, with the limited id provider.
        OptOutTracker tracker = new OptOutTracker(AsyncTask.THREAD_POOL_EXECUTOR, null, new RequestFactory(), limited, "app");
        tracker.trackWithParams(Collections.singletonMap("action", "start"));
        // The server allows tracking (ENABLED), but the device refuses it (DISABLED), so the
        // queued start call must be dropped.
        AppRun.waitFor("the opt status", 10000, () -> tracker.getServerStatus() == OptStatus.ENABLED
                && tracker.getTrackingStatus() == OptStatus.DISABLED);
        // The 300 ms idle gives any send that is still queued time to happen, so the empty checks
        // below prove the call was dropped, not just late.
        AppRun.idle(300);
        assertTrue(tracker.getPendingRequests().isEmpty());
        assertTrue(trackerRequests("/l/").isEmpty());
    }
}
