/*
 * Reports the user as always logged out, and keeps a ValueDispatcher of observers that addObserver
 * and removeObserver add to and remove from.
 */
package com.dranenor.speedtest.app;

import com.dranenor.framework.Listener;
import com.dranenor.framework.ValueDispatcher;

/**
 * The user's login state, which observers hear about when it changes. Nothing in the app logs in,
 * so it stays logged out.
 */
public class AppState {
    private final ValueDispatcher<AppState> observers = new ValueDispatcher<>();

    public boolean isLoggedIn() {
        return false;
    }

    public void addObserver(Listener<AppState> observer) {
        observers.addListener(observer);
    }

    public void removeObserver(Listener<AppState> observer) {
        observers.removeListener(observer);
    }
}
