package com.dranenor.speedtest.app;

import com.dranenor.speedtest.softfacade.MainActivity;

public class ActivityScreenBinder {
    private final MainActivity activity;
    private final ScreenOnPolicy policy;

    public ActivityScreenBinder(MainActivity activity, ScreenOnPolicy policy) {
        this.activity = activity;
        this.policy = policy;
    }

    public void bind() {
        activity.setBackHandler(policy);
    }

    public void unbind() {
        // Passing null clears the policy held by the activity; bind sets it again.
        activity.setBackHandler(null);
    }
}
