/*
 * Forwards each AppState event to its LoginButtonPresenter, which ignores the payload and re-reads
 * the login state itself.
 */
package com.dranenor.speedtest.ui;

import com.dranenor.framework.Listener;
import com.dranenor.speedtest.app.AppState;

class AppListener implements Listener<AppState> {

    final LoginButtonPresenter owner;

    AppListener(LoginButtonPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(AppState appState) {
        owner.onAppChanged();
    }
}
