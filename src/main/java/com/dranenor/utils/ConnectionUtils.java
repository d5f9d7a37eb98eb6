/*
 * One static helper that gives a URLConnection 15-second connect and read timeouts and turns
 * caching off; call it before connecting.
 */
package com.dranenor.utils;

import android.content.Context;

import java.net.URLConnection;

public class ConnectionUtils {
    /**
     * Sets a request up to fetch fresh data: timeouts and no cached answer.
     */
    public static void prepareConnection(Context context, URLConnection connection) {
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setUseCaches(false);
    }
}
