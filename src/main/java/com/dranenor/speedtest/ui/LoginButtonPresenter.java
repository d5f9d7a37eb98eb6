package com.dranenor.speedtest.ui;

import android.app.Activity;
import android.view.View;

import com.dranenor.framework.ActivityListener;
import com.dranenor.framework.Listener;
import com.dranenor.speedtest.app.AppState;
import com.dranenor.speedtest.softfacade.SpeedTestController;
import com.dranenor.speedtest.softfacade.fragments.TestState;
import com.yuelong.wangsuceshi.R;

/**
 * Controls the login button visibility. Hides the button when observing starts and
 * whenever the test phase or the login state changes.
 *
 */

public class LoginButtonPresenter implements ActivityListener {

    /**
     * Stays null until onActivityCreated runs and again after onViewDestroyed. Every hide is
     * skipped while it is null.
     */
    private View loginButton = null;
    /**
     * Starts at None, so a session that is still in None does not count as a change.
     */
    private TestState testPhase = TestState.None;
    private Boolean loggedIn = false;
    private boolean stopped = true;

    private Listener<SpeedTestController> sessionListener = new SessionListener(this);
    private Listener<AppState> appListener = new AppListener(this);

    private final AppState appState;
    private final SpeedTestController session;

    public LoginButtonPresenter(final AppState appState, final SpeedTestController session) {
        this.appState = appState;
        this.session = session;
    }

    @Override
    public void onActivityCreated(Activity activity) {
        loginButton = activity.findViewById(R.id.loginButton);
    }

    @Override
    public void onResume() {
        // Subscribes to both sources and clears stopped. It then hides the button right away,
        // without waiting for the first change event.
        session.addObserver(sessionListener);
        appState.addObserver(appListener);
        stopped = false;
        refreshAll();
    }

    @Override
    public void onPause() {
        // Setting stopped first makes any callback already in progress a no-op before the
        // listeners are removed.
        stopped = true;
        session.removeObserver(sessionListener);
        appState.removeObserver(appListener);
    }

    @Override
    public void onViewDestroyed() {
        // Drops the view reference. Later changes keep updating state but hide nothing until
        // onActivityCreated runs again.
        loginButton = null;
    }

    //
    // Actions and Behavior
    //

    final void onSessionChanged() {
        // The short-circuit means the stored phase is not updated while stopped. The first refresh
        // after subscribing then compares against the last value seen.
        if (!stopped && updateSessionPhase()) {
            hideLoginButton();
        }
    }

    final void onAppChanged() {
        if (!stopped && updateLoginVisibility()) {
            hideLoginButton();
        }
    }

    //
    // Logic
    //

    private boolean updateSessionPhase() {
        final TestState oldPhase = testPhase;
        final TestState newPhase = session.getState();

        if (newPhase != oldPhase) {
            this.testPhase = newPhase;
            return true;
        }

        return false;
    }

    private boolean updateLoginVisibility() {
        // Comparing with the Boolean field unboxes it. The field is never assigned null, so this
        // cannot throw.
        final boolean loggedIn = appState.isLoggedIn();

        if (loggedIn != this.loggedIn) {
            this.loggedIn = loggedIn;
            return true;
        }

        return false;
    }

    private void refreshAll() {
        // Both calls run only to record the current values. Their results are ignored because the
        // button is hidden anyway.
        updateSessionPhase();
        updateLoginVisibility();
        hideLoginButton();
    }

    private void hideLoginButton() {
        if (loginButton != null) {
            loginButton.setVisibility(View.GONE);
        }
    }

    /**
     * @return True if the phase indicates the test is starting. False otherwise.
     */
    private boolean isTestStarting(TestState phase) {
        return phase == TestState.BeginTestButton || phase == TestState.LocatingClosestServer;
    }

    private boolean negate(boolean v) {
        return !v;
    }

    //
    // Test access API
    //

    protected Listener<SpeedTestController> getSessionListener() {
        return sessionListener;
    }

    protected Listener<AppState> getAppListener() {
        return appListener;
    }

    protected View getLoginButton() {
        return loginButton;
    }
}
