// Stand-in for the comScore analytics SDK (class name as the app's caller uses it): sends
// nothing anywhere; each call is only written to android.util.Log (tag "comScore").
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

public class i {

    private static final String TAG = "comScore";

    private i() {
    }

    /** Sets the app context. */
    public static void a(Context context) {
        Log.i(TAG, "setAppContext " + (context == null ? "null" : "set"));
    }

    /** Sets the customer id (C2). */
    public static void a(String customerId) {
        Log.i(TAG, "setCustomerC2 " + customerId);
    }

    /** Sets the app name. */
    public static void b(String appName) {
        Log.i(TAG, "setAppName " + appName);
    }

    /** Sets the publisher secret. The value itself is not logged. */
    public static void c(String publisherSecret) {
        Log.i(TAG, "setPublisherSecret " + (publisherSecret == null ? "null" : "set"));
    }

    /** The app entered the foreground. */
    public static void a() {
        Log.i(TAG, "onEnterForeground");
    }

    /** The app left the foreground. */
    public static void b() {
        Log.i(TAG, "onExitForeground");
    }
}
