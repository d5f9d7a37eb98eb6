/*
 * Launches MainActivity against the AppRun server and follows one full speed test from the Test
 * tab's start button. While waiting for the Result state, a polling lambda records whether the
 * selected server's name, a moved needle and a speed text ever appeared. It also calls checkBar
 * for up to two download fills and one upload fill. At the end the result texts must match the
 * controller's readings formatted the same way, and the share chooser's intent must carry the
 * server's result id. A second test checks that MainActivity asks its back handler before
 * finishing.
 */
package com.dranenor.speedtest.softfacade.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.dranenor.speedtest.AppRun;
import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.softfacade.MainActivity;
import com.dranenor.speedtest.softfacade.SpeedTestController;
import com.dranenor.speedtest.softfacade.fragments.PromptFragment;
import com.dranenor.speedtest.softfacade.fragments.TestState;
import com.dranenor.speedtest.suite.Reading;
import com.dranenor.speedtest.ui.SpeedFormatter;
import com.dranenor.speedtestengine.BandwidthUnit;
import com.dranenor.speedtestengine.TestType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import replacement.SpeedTestServer;

/**
 * The main screen as a device starts it, and a test run from the Test tab's start button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TestScreenTest {
    /**
     * The needle's resting angle; any value above it means the needle has moved.
     */
    private static final float REST = -118.27f;
    private final AppRun run = new AppRun();

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void aTestRunsFromTheStartButtonAndTheScreenFollowsItsReadings() throws Exception {
        for (SpeedTestServer.TestServer server : run.server.testServers) {
            // 20 ms per download chunk slows the download, so the polling catches it part way
            // through.
            server.downloadChunkDelayMs = 20;
        }
        Activity activity = run.launch();
        assertTrue(activity instanceof MainActivity);
        // Reads the fragment instance that PromptFragment keeps, and its view fields directly.
        BaseSpeedTestFragment screen = (BaseSpeedTestFragment) PromptFragment.getSpeedTestInstance();
        SpeedTestController controller = run.app.getSpeedTestController();

        AppRun.waitFor("the start button", 20000, () -> screen.startLayout.getVisibility() == View.VISIBLE);
        AppRun.tap(screen.startButton);

        // what the screen shows while the test runs; the bar is checked at two download readings and one upload reading
        final boolean[] seen = new boolean[3];
        // Fills already checked: slots 0 and 1 are download, slot 2 is upload, and -1 means not
        // yet checked.
        final float[] checkedFill = {-1, -1, -1};
        AppRun.waitFor("the result", 60000, () -> {
            String closest = run.app.getEngine().getSelectedServer().getName();
            // The |= keeps each flag true once any poll has seen its condition.
            seen[0] |= closest.equals(screen.hostingText.getText().toString());
            seen[1] |= controller.getState() == TestState.Download
                    && screen.speedometerModel.getValue(SystemClock.uptimeMillis()) > REST;
            seen[2] |= controller.getState() == TestState.Download && screen.speedText.getText().length() > 0;
            TestState state = controller.getState();
            float fill = state == TestState.Download ? controller.getDownloadPercent()
                    : state == TestState.Upload ? controller.getUploadPercent() : 0;
            // Upload always uses slot 2; download uses slot 0 until it is set, then slot 1.
            int slot = state == TestState.Upload ? 2 : checkedFill[0] < 0 ? 0 : 1;
            // Checks only a fill strictly between 0 and 1, only into an empty slot, and only when
            // it differs from slot 0's value, so the second download check is at a new fill.
            if (fill > 0 && fill < 1 && checkedFill[slot] < 0 && fill != checkedFill[0]) {
                checkBar(screen, fill, state == TestState.Download);
                checkedFill[slot] = fill;
            }
            return controller.getState() == TestState.Result;
        });
        assertTrue("closest server shown", seen[0]);
        assertTrue("needle moved", seen[1]);
        assertTrue("speed shown", seen[2]);
        // Slot 0 needs no separate check, because slot 1 is filled only after it.
        assertTrue("bar checked", checkedFill[1] > 0 && checkedFill[2] > 0);
        SpeedFormatter format = new SpeedFormatter(activity.getResources());
        BandwidthUnit unit = run.app.getEngine().getSpeedUnit();
        Reading download = controller.getReadings().getReading(TestType.Download);
        Reading upload = controller.getReadings().getReading(TestType.Upload);
        Reading ping = controller.getReadings().getReading(TestType.Latency);
        // startsWith, because the text view adds the unit after the number.
        assertTrue(screen.downloadSpeedText.getText().toString().startsWith(format.formatSpeed(download.getBandwidth(), unit)));
        assertTrue(screen.uploadSpeedText.getText().toString().startsWith(format.formatSpeed(upload.getBandwidth(), unit)));
        assertTrue(screen.pingSpeedText.getText().toString().startsWith(Integer.toString(ping.getLatencyMillis())));
        assertEquals(View.VISIBLE, screen.shareButton.getVisibility());
        // a part that a formatter leaves empty, as a ping of -1, adds no text
        screen.pingSpeedText.setSpeedAndUnit("", "ms");
        assertEquals(" ms", screen.pingSpeedText.getText().toString());

        // Sharing needs the server's result id, which can arrive after the Result state.
        AppRun.waitFor("the result id", 10000, () -> run.app.getEngine().getTestResult().getResultId() > 0);
        run.tapThroughWindow(screen.shareButton);
        AppRun.idle(200);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started activity is the chooser; the share intent is in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text must contain the id the server handed out for this first result.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(Long.toString(run.server.getResultIds().get(0))));
    }

    /** After a layout pass, the bar fills setProgressBarFill's share of the track from the track's own edge. */
    private static void checkBar(BaseSpeedTestFragment screen, float fill, boolean fromRight) {
        View bar = screen.progressBar;
        View track = screen.progressBarBackground;
        ViewGroup row = (ViewGroup) bar.getParent();
        // Measuring and laying out the row at its current size applies the latest fill before any
        // widths are read.
        row.measure(View.MeasureSpec.makeMeasureSpec(row.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(row.getHeight(), View.MeasureSpec.EXACTLY));
        row.layout(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());
        // The track width minus the unfilled share of (track less 12 dp): at fill 0 the bar is 12
        // dp wide, and at 1 it spans the whole track. For example, with a 600 px track and 12 dp =
        // 24 px, fill 0.5 gives 600 − 0.5 × 576 = 312.
        float width = track.getWidth() - (1 - fill) * (track.getWidth() - SpeedTestApplication.dpToPx(12));
        // A 2 px tolerance allows for rounding in layout.
        assertEquals("bar width at " + fill, width, bar.getWidth(), 2);
        // Download bars grow from the track's right edge, upload bars from its left.
        assertEquals(fromRight ? track.getRight() : track.getLeft(), fromRight ? bar.getRight() : bar.getLeft());
    }

    @Test
    public void theBackKeyGoesToTheScreenFirst() throws Exception {
        MainActivity activity = (MainActivity) run.launch();
        // A handler returning true consumes back; one returning false lets the activity finish.
        activity.setBackHandler(() -> true);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.setBackHandler(() -> false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
