package com.dranenor.speedtest.app;

import android.app.Activity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.dranenor.error.TestError;
import com.dranenor.speedtest.suite.Reading;
import com.dranenor.speedtestengine.TestListener;
import com.dranenor.speedtestengine.TestType;

/**
 * Keeps the screen on after a completed test while the manager is active; a stop or an error
 * clears it. active becomes true only with an activity attached, and detach clears it.
 */
public class KeepScreenOnManager implements TestListener {
    private static final String TAG = KeepScreenOnManager.class.getSimpleName();

    private Activity activity;
    private boolean visible = false;
    private boolean active = false;
    private boolean screenOnSet = false;


    /**
     * Sets the activity whose window gets the FLAG_KEEP_SCREEN_ON flag.
     * A different activity that is still attached is detached first.
     *
     * @param activity activity to manage
     */
    public void attach(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("activity is null");
        }
        // Detach the old activity if it was not detached
        if (this.activity != null && this.activity != activity) {
            // Detaching clears active, so the new activity starts inactive until setActive(true).
            // Attaching the same activity again keeps its state.
            detach(this.activity);
        }
        this.activity = activity;
    }

    /**
     * Clears the active state, updates the screen state and forgets the
     * activity, if it is the attached one.
     *
     * @param activity Activity to forget about
     *
     */
    public void detach(Activity activity) {
        // Ignore it if activity differs
        if (this.activity == activity) {
            // Done while the activity is still set, because clearing the flag needs its window.
            active = false;
            updateScreenState();
            this.activity = null;
        }
    }

    /**
     * Enable / disable keeping the screen on. The screen only stays on when
     * visible *and* active.
     */
    public void setActive(boolean en) {
        // Ignored when no activity is attached. Repeating the current value also does nothing.
        if (activity != null && active != en) {
            active = en;
            updateScreenState();
        }
    }

    /**
     * TestListener
     */
    @Override
    public void onPrepared() {
    }

    @Override
    public void onTestsFinished() {
        resetVisible();
    }

    @Override
    public void onTestsStarted() {
        // visible stays true until onTestsFinished or onError. Starting another test does not clear it.
        visible = true;
        updateScreenState();
    }

    @Override
    public void onError(TestError error) {
        resetVisible();
    }

    @Override
    public void onTestUpdate(TestType type, Reading reading) {
    }

    @Override
    public void onTestComplete(TestType type, Reading reading) {
    }

    @Override
    public void onTestFailed(TestType type,
            TestError error) {
    }

    @Override
    public void onProgress(int percent) {
    }

    @Override
    public void onStepChanged(int newStep) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onPreparing() {
    }

    private void resetVisible() {
        visible = false;
        updateScreenState();
    }

    private void updateScreenState() {
        if (visible && active) {
            keepScreenOn();
        } else {
            allowScreenOff();
        }
    }

    // Helpers
    protected boolean isVisible() {
        return visible;
    }

    protected boolean isActive() {
        return active;
    }

    protected boolean isScreenOn() {
        return screenOnSet;
    }

    protected Activity getActivity() {
        return activity;
    }

    protected void keepScreenOn() {
        // screenOnSet makes repeated calls no-ops and records whether this class added the flag.
        if (!screenOnSet) {
            Window window = activity.getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                screenOnSet = true;
            } else {
                Log.e(TAG, "Window unavailable; unable to keep screen on");
            }
        }
    }

    protected void allowScreenOff() {
        if (screenOnSet) {
            Window window = activity.getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                screenOnSet = false;
            } else {
                Log.e(TAG, "Window unavailable; unable to disable screen on");
            }
        }
    }
}
