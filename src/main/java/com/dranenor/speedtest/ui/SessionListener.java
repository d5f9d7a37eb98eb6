/*
 * Relays each SpeedTestController event to its LoginButtonPresenter; the payload is ignored, since
 * the presenter re-reads the session's state itself.
 */
package com.dranenor.speedtest.ui;

import com.dranenor.framework.Listener;
import com.dranenor.speedtest.softfacade.SpeedTestController;

class SessionListener implements Listener<SpeedTestController> {

    final LoginButtonPresenter owner;

    SessionListener(LoginButtonPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(SpeedTestController session) {
        owner.onSessionChanged();
    }
}
