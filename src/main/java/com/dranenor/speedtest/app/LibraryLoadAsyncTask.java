/*
 * Runs the job's native library load on an AsyncTask worker thread and reports the outcome to the
 * job's listener on the UI thread.
 */
package com.dranenor.speedtest.app;

import android.os.AsyncTask;
import android.util.Log;

class LibraryLoadAsyncTask extends AsyncTask<Void, Void, Boolean> {
    final LibraryLoadJob owner;

    LibraryLoadAsyncTask(LibraryLoadJob owner) {
        this.owner = owner;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result;
        try {
            result = owner.loadNative();
        } catch (Exception e) {
            Log.w("NativeLibraryLoader", "Failed loading libraries", e);
            // A thrown Exception is logged and reported as a failed load rather than ending the
            // task.
            result = false;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result != null && result == true) {
            owner.loaded = true;
        } else {
            owner.loaded = false;
        }
        // loaded is set before the listener runs, so the listener's isLoaded call sees this
        // outcome.
        owner.listener.onEvent(owner);
    }
}
