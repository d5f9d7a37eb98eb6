package com.dranenor.speedtest.app;

import com.dranenor.speedtest.softfacade.MainActivity;

public class ActivityScreenBinder {
    private final MainActivity activity;
    private final BackHandler backHandler;

    public ActivityScreenBinder(MainActivity activity, BackHandler backHandler) {
        this.activity = activity;
        this.backHandler = backHandler;
    }

    public void bind() {
        activity.setBackHandler(backHandler);
    }

    public void unbind() {
        // Passing null clears the back handler held by the activity; bind sets it again.
        activity.setBackHandler(null);
    }
}
