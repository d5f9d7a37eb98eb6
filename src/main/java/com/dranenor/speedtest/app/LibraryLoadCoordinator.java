/*
 * Runs the native library load at most once and reports its outcome to a one-shot callback. start
 * creates a LibraryLoadJob whose completion reaches onLoadFinished through
 * LoadCompletionForwarder; onLoadFinished records success, shows the lockout prompt on failure and
 * fires the callback. A callback set after completion fires at once, so callers may register
 * before or after the load ends.
 */
package com.dranenor.speedtest.app;

import android.content.Context;

import com.dranenor.framework.Listener;
import com.dranenor.speedtest.userprompt.PromptCoordinator;
import com.dranenor.speedtestengine.SettingsAccessor;

public class LibraryLoadCoordinator implements LibraryLoader {

    private boolean started = false;
    private boolean completed = false;
    private boolean succeeded = false;
    LibraryLoadJob currentLoader;
    private PromptCoordinator prompts;
    private final Context context;
    private final com.google.android.apps.analytics.GoogleAnalyticsTracker analytics;
    private final Listener<LibraryLoadJob> completionListener = new LoadCompletionForwarder(this);
    private Listener<LibraryLoader> callback;

    public LibraryLoadCoordinator(Context context,
            PromptCoordinator prompts,
            com.google.android.apps.analytics.GoogleAnalyticsTracker analytics) {
        this.context = context;
        this.prompts = prompts;
        this.analytics = analytics;
    }

    @Override
    public boolean isSucceeded() {
        return succeeded;
    }

    @Override
    public void setCallback(Listener<LibraryLoader> completion) {
        // Only one callback may wait at a time; notifyCallback clears it when it fires, after
        // which a new one may be set.
        if (callback != null) {
            throw new IllegalStateException("Callback already registered");
        }
        callback = completion;
        if (completed) {
            notifyCallback();
        }
    }

    @Override
    public void start() {
        // Later calls do nothing, even after a failed load, so this coordinator never retries.
        if (!started) {
            started = true;
            currentLoader = createTask(completionListener);
            currentLoader.start();
        }
    }

    LibraryLoadJob createTask(Listener<LibraryLoadJob> completion) {
        // createTask and createLoader are package-private, so a subclass in this package can
        // supply its own job or loader.
        NativeLibraryLoader libLoader = createLoader();
        return new LibraryLoadJob(libLoader, completion);
    }

    NativeLibraryLoader createLoader() {
        return new NativeLibraryLoader(context, new SettingsAccessor(), analytics);
    }

    void onLoadFinished(LibraryLoadJob job) {
        completed = true;
        succeeded = job.isLoaded();
        if (!job.isLoaded()) {
            prompts.showLockoutPrompt();
        }
        notifyCallback();
    }

    private void notifyCallback() {
        if (callback != null) {
            Listener<LibraryLoader> listener = callback;
            // Cleared before the call, so the listener can register another callback without
            // hitting the already-registered check.
            callback = null;
            listener.onEvent(this);
        }
    }
}
