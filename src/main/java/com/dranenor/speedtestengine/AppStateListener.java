package com.dranenor.speedtestengine;

import com.dranenor.framework.Listener;
import com.dranenor.speedtest.app.RegistrationStatus;

class AppStateListener implements Listener<RegistrationStatus> {
    final SpeedTestHandler owner;

    AppStateListener(SpeedTestHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(RegistrationStatus stateEvent) {
        // Only a registered status is acted on; any other status is ignored.
        if (stateEvent.isRegistered()) {
            owner.onRegistered();
        }
    }
}
