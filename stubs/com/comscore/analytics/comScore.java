// Stand-in for the comScore analytics SDK: sends nothing anywhere; each call is only written to
// android.util.Log (tag "comScore").
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

public class comScore {

    private static final String TAG = "comScore";

    private comScore() {
    }

    /** Sets the app context. */
    public static void setAppContext(Context context) {
        Log.i(TAG, "setAppContext " + (context == null ? "null" : "set"));
    }

    /** Sets the customer id (C2). */
    public static void setCustomerC2(String customerId) {
        Log.i(TAG, "setCustomerC2 " + customerId);
    }

    /** Sets the app name. */
    public static void setAppName(String appName) {
        Log.i(TAG, "setAppName " + appName);
    }

    /** Sets the publisher secret. The value itself is not logged. */
    public static void setPublisherSecret(String publisherSecret) {
        Log.i(TAG, "setPublisherSecret " + (publisherSecret == null ? "null" : "set"));
    }

    /** The app entered the foreground. */
    public static void onEnterForeground() {
        Log.i(TAG, "onEnterForeground");
    }

    /** The app left the foreground. */
    public static void onExitForeground() {
        Log.i(TAG, "onExitForeground");
    }
}
