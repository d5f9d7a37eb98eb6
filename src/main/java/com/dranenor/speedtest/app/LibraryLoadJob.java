/*
 * Pairs a NativeLibraryLoader with one LibraryLoadAsyncTask created at construction; start runs
 * the load in the background, and the task sets loaded and calls the completion listener.
 */
package com.dranenor.speedtest.app;

import android.os.AsyncTask;

import com.dranenor.framework.Listener;

/**
 * Asynchronous Native Library load coordination
 */
public class LibraryLoadJob {

    protected boolean loaded = false;
    final Listener<LibraryLoadJob> listener;
    private final NativeLibraryLoader loader;
    private final AsyncTask<Void, Void, Boolean> task = new LibraryLoadAsyncTask(this);

    public LibraryLoadJob(NativeLibraryLoader loader, Listener<LibraryLoadJob> completion) {
        this.loader = loader;
        listener = completion;
    }

    public void start() {
        // An AsyncTask runs only once, so a second start on the same job throws
        // IllegalStateException.
        task.execute();
    }

    public boolean isLoaded() {
        return loaded;
    }

    final boolean loadNative() {
        return loader.loadLibraries();
    }
}
