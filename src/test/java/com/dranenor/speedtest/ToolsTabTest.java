/*
 * Drives the Tools tab of the launched app under Robolectric against the AppRun test server. Each
 * test starts the app and waits for the start-button state, which follows the engine's ping of its
 * closest server, switches the tab host to Tools, then taps views and checks text, colours and
 * engine state. Touches go through press, which dispatches a MotionEvent at (1,1) and then idles
 * 100 ms, so each step sees the UI after the app's handlers have run. openList and listClosed poll
 * pageScroll to tell when the server page has slid in or out. Throughout, server 4001 is Rivertown
 * and 4002 is Hillcrest.
 */
package com.dranenor.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranenor.speedtest.softfacade.fragments.TestState;
import com.dranenor.speedtest.softfacade.view.FragmentTabHostCustom;
import com.dranenor.speedtestengine.SettingsStore;
import com.dranenor.speedtestengine.SpeedTestHandler;
import com.yuelong.wangsuceshi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ToolsTabTest {
    /**
     * The assertions expect this colour on the selected speed-unit tab and on a pressed server
     * row; ORANGE is the unselected tab's colour.
     */
    private static final int GREEN = Color.argb(255, 126, 255, 0);
    private static final int ORANGE = Color.argb(255, 255, 170, 0);
    /**
     * A fresh AppRun per test, built in setUp and stopped in tearDown; it holds the app, the test
     * server and the activity controller.
     */
    private AppRun run;
    private Activity activity;
    private SpeedTestHandler engine;

    @Before
    public void setUp() {
        // The delay is set here, before any test launches the app, so the ping that picks the
        // default server already sees Hillcrest answering 300 ms late.
        run = new AppRun();
        // Hillcrest answers pings slowly, so the engine's pinged default is Rivertown
        run.server.getTestServer(4002).latencyDelayMs = 300;
        engine = run.app.getEngine();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** Starts the app and waits until the engine has pinged its closest server. */
    private void start() throws Exception {
        activity = run.launch();
        // Polls for up to 20000 ms. The tab is opened only after this, so the Tools screen reads a
        // settled city and provider.
        AppRun.waitFor("the start button", 20000, () -> run.app.getSpeedTestController().getState() == TestState.BeginTestButton);
    }

    private void openTools() throws Exception {
        start();
        showTab("Tools");
    }

    private void showTab(String tag) {
        ((FragmentTabHostCustom) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        // The 500 ms idle lets the tab's fragment attach and lay out before a test looks up its
        // views.
        AppRun.idle(500);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void fadesBack() {
        // After a tap the label shows a passing message; this waits until it is back to CURRENT
        // SERVER, so the next tap starts from the resting label.
        AppRun.waitFor("the label to fade back", 5000, () -> "CURRENT SERVER".equals(text(R.id.currentServerText)));
    }

    private int star() {
        // Compares by the resource id the drawable was created from, as Robolectric's shadow
        // records it, because a Drawable can't be compared to an R.drawable id directly.
        return shadowOf(((ImageView) activity.findViewById(R.id.favoriteServerIcon)).getDrawable()).getCreatedFromResId();
    }

    private void touch(int id) {
        touch(activity.findViewById(id));
    }

    /** Touches down, holds for 100 ms and lifts. */
    private static void touch(View view) {
        press(view, MotionEvent.ACTION_DOWN);
        press(view, MotionEvent.ACTION_UP);
    }

    private static void press(View view, int action) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the point (1,1) lies just inside the view's
        // top-left corner.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
        AppRun.idle(100);
    }

    private View serverRow(String name) {
        ListView list = activity.findViewById(R.id.serversList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only the list's current children are searched, so the row must be laid out; if no
            // name matches, the test fails with an AssertionError naming the row.
            if (name.equals(((TextView) row.findViewById(R.id.serverNameText)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The server page's scroll offset in the page row; draws a frame first, as a device's display does. */
    private int pageScroll() {
        View decor = activity.getWindow().getDecorView();
        // Drawing the whole decor lets each view run its computeScroll step, so a scroller-driven
        // slide advances as it does on a device; the bitmap is thrown away.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        View page = (View) activity.findViewById(R.id.serversList).getParent();
        // The parent's scrollX minus the page's left. For example, with the page at left 720:
        // scrollX 720 gives 0 (list in view), and scrollX 0 gives -720, which is minus the list's
        // width (list slid out).
        return ((View) page.getParent()).getScrollX() - page.getLeft();
    }

    private void openList() {
        touch(R.id.changeServerLayout);
        AppRun.waitFor("the list to slide in", 5000, () -> pageScroll() == 0);
    }

    private void listClosed(String by) {
        AppRun.waitFor(by + " to slide the list out", 5000, () -> pageScroll() == -activity.findViewById(R.id.serversList).getWidth());
    }

    @Test
    public void theCurrentServerShowsAndATapSavesOrUnsetsItAsFavourite() throws Exception {
        openTools();
        assertEquals("Rivertown", text(R.id.cityText));
        assertEquals("Alpha Net", text(R.id.providerText));
        assertEquals(R.drawable.settings_ic_star, star());

        // The first tap saves the current server as favourite: the message, the engine's favourite
        // id 4001 and the highlighted star all change together.
        touch(R.id.currentServerInfoLayout);
        assertEquals("saved as preferred server", text(R.id.currentServerText));
        assertEquals(4001, engine.getFavoriteServer().getId());
        assertEquals(R.drawable.settings_ic_star_highlighted, star());
        fadesBack();

        // A second tap on the same layout toggles the favourite off and clears it in the engine.
        touch(R.id.currentServerInfoLayout);
        assertEquals("preferred server unset", text(R.id.currentServerText));
        assertNull(engine.getFavoriteServer());
        assertEquals(R.drawable.settings_ic_star, star());
        fadesBack();
    }

    @Test
    public void autoSelectGoesBackToThePingedServer() throws Exception {
        start();
        // Hillcrest is selected directly before the tab opens, so the tab starts away from the
        // pinged server.
        engine.selectServerById(4002);
        showTab("Tools");
        assertEquals("Hillcrest", text(R.id.cityText));

        // Auto select pings again; Rivertown wins because setUp made Hillcrest answer 300 ms late.
        touch(R.id.autoSelectLayout);
        assertEquals("selecting by ping distance", text(R.id.currentServerText));
        AppRun.waitFor("the pinged server", 10000, () -> "Rivertown".equals(text(R.id.cityText)));
        assertEquals("Alpha Net", text(R.id.providerText));
        assertEquals(4001, engine.getSelectedServer().getId());
    }

    @Test
    public void changeServerListsTheServersAndATapSelectsOne() throws Exception {
        openTools();
        openList();
        View row = serverRow("Hillcrest");
        assertEquals("Beta Telecom", ((TextView) row.findViewById(R.id.hostNameText)).getText().toString());
        // The distance shows in kilometres by default; the miles test below expects 546 for the
        // same server.
        assertEquals("878", ((TextView) row.findViewById(R.id.milesText)).getText().toString());
        assertEquals("km", ((TextView) row.findViewById(R.id.milesTitleText)).getText().toString());

        // a press highlights the row each time, also after an earlier press ended
        press(row, MotionEvent.ACTION_DOWN);
        // ACTION_CANCEL ends the first press without a tap.
        press(row, MotionEvent.ACTION_CANCEL);
        press(row, MotionEvent.ACTION_DOWN);
        // The row's name turns GREEN while the press is held.
        assertEquals(GREEN, ((TextView) row.findViewById(R.id.serverNameText)).getCurrentTextColor());
        // Lifting completes the tap, which selects Hillcrest and slides the list out.
        press(row, MotionEvent.ACTION_UP);
        listClosed("a tap on a row");
        assertEquals(4002, engine.getSelectedServer().getId());
        assertEquals("Hillcrest", text(R.id.cityText));

        openList();
        // The list is closed three ways in turn: by the row tap above, by the back button here and
        // by the back key below.
        activity.findViewById(R.id.backButton).performClick();
        listClosed("the back button");

        openList();
        // Down and up are sent as one key press. The list closes and the activity does not finish,
        // so the open list consumes back.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        listClosed("the back key");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theSpeedUnitTabsSwitchTheUnitForAllScreensAndAcrossStarts() throws Exception {
        openTools();
        assertEquals(GREEN, ((TextView) activity.findViewById(R.id.mbpsText)).getCurrentTextColor());
        // performClick instead of a touch, followed by a 100 ms idle for the tab colours to
        // update.
        activity.findViewById(R.id.kbsLayout).performClick();
        AppRun.idle(100);
        assertEquals(GREEN, ((TextView) activity.findViewById(R.id.kbsText)).getCurrentTextColor());
        assertEquals(ORANGE, ((TextView) activity.findViewById(R.id.mbpsText)).getCurrentTextColor());
        // the tabs' glow, taken off the screen and put back, draws no recycled bitmap, which a device's canvas refuses
        View glow = activity.findViewById(R.id.tabGlowView);
        // Removing the glow and adding it back at the same index keeps the row's order; only the
        // detach and reattach matter.
        ViewGroup row = (ViewGroup) glow.getParent();
        int at = row.indexOfChild(glow);
        row.removeView(glow);
        row.addView(glow, at);
        List<Bitmap> drawn = new ArrayList<>();
        // This Canvas records every bitmap passed to either drawBitmap overload instead of drawing
        // it.
        glow.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(bitmap);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn.add(bitmap);
            }
        });
        // Checked non-empty first, so that noneMatch can't pass on an empty list.
        assertFalse(drawn.isEmpty());
        assertTrue(drawn.stream().noneMatch(Bitmap::isRecycled));

        // The activity is paused, stopped and destroyed, and openTools launches it again, so the
        // kB/s choice must come back from stored settings rather than from the old views.
        run.controller.pause().stop().destroy();
        openTools();
        assertEquals(GREEN, ((TextView) activity.findViewById(R.id.kbsText)).getCurrentTextColor());
        assertEquals(ORANGE, ((TextView) activity.findViewById(R.id.mbpsText)).getCurrentTextColor());
        showTab("Results");
        assertEquals("kB/s", text(R.id.downloadUnitText));
        showTab("Test");
        // The test is started through the engine; the result's download speed must carry the
        // chosen unit.
        engine.startTest();
        AppRun.waitFor("the result", 60000, () -> run.app.getSpeedTestController().getState() == TestState.Result);
        assertTrue(text(R.id.downloadSpeed).endsWith(" kB/s"));
    }

    @Test
    public void theInternalAndExternalAddressesShow() throws Exception {
        openTools();
        // the config's ip is the address the server saw the app come from
        assertEquals("127.0.0.1", text(R.id.externalIpValueText));
        // The expected address is read through SettingsStore itself, so the check does not depend
        // on the host's network.
        assertEquals(SettingsStore.readLocalInetAddress(true), text(R.id.internalIpValueText));
    }

    @Test
    public void fiveQuickTapsOnTheVersionShowItsCode() throws Exception {
        openTools();
        View version = activity.findViewById(R.id.currentVersionText);
        assertEquals("1.0.0", text(R.id.currentVersionText));
        // Four taps, a 2.1 s idle on the main looper, then a fifth: the gap restarts the count, so
        // the version still reads 1.0.0.
        for (int i = 0; i < 4; i++) {
            version.performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        version.performClick();
        assertEquals("1.0.0", text(R.id.currentVersionText));
        // Four more taps right after the fifth make five in quick succession, and the version
        // gains its code as 1.0.0.1.
        for (int i = 0; i < 4; i++) {
            version.performClick();
        }
        assertEquals("1.0.0.1", text(R.id.currentVersionText));
    }

    @Test
    public void theListGivesDistancesInMilesWhenTheConfigSaysSo() throws Exception {
        // Set before openTools, so the config served at launch already asks for miles.
        run.server.useMiles = true;
        openTools();
        openList();
        // Expected miles: 878 / 1.609344 ≈ 545.6, which shows as 546.
        View row = serverRow("Hillcrest");
        // 878 km to Hillcrest
        assertEquals("546", ((TextView) row.findViewById(R.id.milesText)).getText().toString());
        assertEquals("mi", ((TextView) row.findViewById(R.id.milesTitleText)).getText().toString());
    }

    @Test
    public void theFavouriteIsChosenOverThePingedServerForTheNextTest() throws Exception {
        // saved as preferred server in an earlier run
        SettingsStore.setLongPref(run.app, "FavoriteServerId", 4002);
        // On launch the stored favourite wins over the pinged Rivertown, and the star shows
        // highlighted.
        openTools();
        assertEquals("Hillcrest", text(R.id.cityText));
        assertEquals(R.drawable.settings_ic_star_highlighted, star());

        // The finished test posts its result; the single post must carry serverid 4002, the
        // favourite, not the pinged 4001.
        engine.startTest();
        AppRun.waitFor("the result", 60000, () -> run.server.getResultPosts().size() == 1);
        assertEquals("4002", run.server.getResultPosts().get(0).get("serverid"));
    }
}
