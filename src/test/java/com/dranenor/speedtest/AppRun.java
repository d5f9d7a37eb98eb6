/*
 * Prepares one app instance for a Robolectric test. The constructor starts a local SpeedTestServer
 * with short phases and points the engine's URLs and OptOutTracker's static fields at it. It also
 * fixes the Android ID and reopens the results database empty. launch() then builds the launcher
 * activity; the static helpers tap views, search the view tree and run the main looper in real
 * time. stop() tears down the activity, the server and the queued AsyncTask work. Because the
 * engine, tracker and database state outlive the instance, each test must create a new AppRun and
 * call stop() before the next one.
 */
package com.dranenor.speedtest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dranenor.speedtest.softfacade.view.StartButtonView;
import com.dranenor.speedtestengine.ResultsDatabase;
import com.dranenor.speedtestengine.SpeedTestEngine;
import com.weldelio.zdbbmobiletracker.OptOutTracker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collection;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import replacement.SpeedTestServer;

/**
 * The app as Robolectric starts it, pointed at a running replacement server. Call stop() at the
 * end of a test.
 */
public final class AppRun {
    public final SpeedTestServer server = new SpeedTestServer();
    public final SpeedTestApplication app = (SpeedTestApplication) RuntimeEnvironment.getApplication();
    /**
     * Stays null until launch(); stop() checks for that, so a run that never launched can still be
     * stopped.
     */
    public ActivityController<? extends Activity> controller;

    public AppRun() {
        // short test phases keep a whole run to a few seconds
        server.setConfig("downloadDuration", "2");
        server.setConfig("uploadDuration", "2");
        server.start();
        SpeedTestEngine engine = SpeedTestEngine.getInstance();
        engine.setConfigUrl(server.getConfigUrl());
        engine.setSpeedTestApiUrl(server.getResultApiUrl());
        engine.setErrorsApiUrl(server.getErrorsApiUrl());
        // These are static fields, so every tracker in the process uses this test's server until
        // another AppRun replaces them.
        OptOutTracker.optOutUrl = server.getTrackerBaseUrl();
        OptOutTracker.trackingUrl = server.getTrackingUrl();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // the engine's static database is re-opened on this test's own files
        ResultsDatabase.close();
        ResultsDatabase.open(app);
        // Deleting all rows after reopening means storedResults() counts only what this test
        // writes.
        ResultsDatabase.deleteAllResults();
    }

    /** Starts the manifest's MAIN/LAUNCHER activity as a device does. */
    public Activity launch() throws ClassNotFoundException {
        // The intent comes from the manifest's launcher entry; if the package has none, the intent
        // is null and the next line throws.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        return controller.get();
    }

    /** Taps the Test tab's start button, once it shows, as a user does. */
    public void tapStartButton() {
        View root = controller.get().getWindow().getDecorView();
        waitFor("the start button", 20000, () -> find(root, StartButtonView.class).isShown());
        tap(find(root, StartButtonView.class));
    }

    /** A touch down and up in the middle of the view. */
    public static void tap(View view) {
        // Coordinates are relative to the view, and the events go straight to it without passing
        // through its parents.
        touchDownUp(view::dispatchTouchEvent, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** The same tap, sent through the activity's window as a finger's is. */
    public void tapThroughWindow(View view) {
        int[] at = new int[2];
        // Window coordinates let the activity route the touch itself; for example, a 100x40 view
        // at (20, 300) is tapped at (70, 320).
        view.getLocationInWindow(at);
        touchDownUp(controller.get()::dispatchTouchEvent, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    private static void touchDownUp(Predicate<MotionEvent> target, float x, float y) {
        long now = SystemClock.uptimeMillis();
        target.test(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share the same down time, and the up event is stamped 50 ms later, so
        // together they form a short tap.
        target.test(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The first view of the type in the tree, or null. */
    public static View find(View view, Class<?> type) {
        // The search is depth-first and checks the node before its children, so the first match in
        // drawing order wins.
        if (type.isInstance(view)) {
            return view;
        }
        // The instanceof test in the loop condition makes leaf views skip the loop and return
        // null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper, with the clock moving, until the condition holds. */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        // The timeout uses the wall clock, not the looper's clock, so it also covers the server
        // threads' real work.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Each pass moves the looper's clock 50 ms and then sleeps 10 ms of real time, which
            // gives background threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static int storedResults() {
        // The count covers every stored row, and the cursor is closed even if counting throws.
        android.database.Cursor rows = ResultsDatabase.queryResultsCursor(com.dranenor.speedtestengine.SortColumn.Date, true, 0);
        try {
            return rows.getCount();
        } finally {
            rows.close();
        }
    }

    /** Lets the main looper run for the given time. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The extra second of timeout makes sure the elapsed-time condition is met before the
        // assertion can fail. Each pass sleeps at least 10 ms, so idle(400) makes at most about 40
        // passes and moves the looper's clock by up to about 2 s.
        waitFor("idle", millis + 1000, () -> System.currentTimeMillis() >= end);
    }

    public void stop() {
        if (controller != null) {
            // Runs the activity's lifecycle down in the order a device would: pause, stop,
            // destroy.
            controller.pause().stop().destroy();
        }
        server.stop();
        // AsyncTask's serial executor outlives the test: start-up work this app still has queued
        // there (each server list fetch waits up to 3 s for a fix) would delay the next test's app.
        synchronized (AsyncTask.SERIAL_EXECUTOR) {
            // The lock is the executor itself, which its own synchronized methods also hold, so no
            // task is queued or taken during the clear. A task that is already running is not
            // stopped.
            ReflectionHelpers.<Collection<?>>getField(AsyncTask.SERIAL_EXECUTOR, "mTasks").clear();
        }
    }
}
