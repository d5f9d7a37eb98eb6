/*
 * Queues lockout prompts built from the native-library error strings and logs an analytics event
 * each time one is requested. Removal is overridden to do nothing, so once queued a lockout prompt
 * stays current.
 */
package com.dranenor.speedtest.userprompt;

import android.content.res.Resources;

import com.yuelong.wangsuceshi.R;

public class LockoutPromptManager extends PromptQueue {
    private final com.google.android.apps.analytics.GoogleAnalyticsTracker analytics;
    private final Resources resources;

    public LockoutPromptManager(Resources resources, com.google.android.apps.analytics.GoogleAnalyticsTracker analytics) {
        this.analytics = analytics;
        this.resources = resources;
    }

    public void showLockoutPrompt() {
        final String title = resources.getString(R.string.error_nativelibs_title);
        final String msg = resources.getString(R.string.error_nativelibs_msg);
        // Only a prompt entering an empty queue changes the head, so listeners hear of it only
        // then; the analytics event is sent either way.
        boolean wasEmpty = enqueuePrompt(new LockoutPrompt(title, msg));

        analytics.trackEvent(
                "Android_Speedtest", "library_load_error",
                "workaround_fail_prompt",
                -1);

        if (wasEmpty) {
            notifyListener();
        }
    }

    // You can't dismiss a lockout prompt!
    @Override
    public void removePrompt(Prompt prompt) {
    }
}
