package com.dranenor.speedtestengine;

import com.dranenor.framework.Listener;
import com.dranenor.speedtest.app.LibraryLoader;

class AppStateListener implements Listener<LibraryLoader> {
    final SpeedTestHandler owner;

    AppStateListener(SpeedTestHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(LibraryLoader stateEvent) {
        // Only a registered status is acted on; any other status is ignored.
        if (stateEvent.isSucceeded()) {
            owner.onRegistered();
        }
    }
}
