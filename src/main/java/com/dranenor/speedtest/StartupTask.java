/*
 * AsyncTask started from onCreate. Its background step does no work and returns null, and nothing
 * handles the result.
 */
package com.dranenor.speedtest;

import android.os.AsyncTask;

class StartupTask extends AsyncTask<Void, Void, Void> {

    final SpeedTestApplication application;
    
    StartupTask(SpeedTestApplication application) {
        this.application = application;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        
        return null;
    }

}
