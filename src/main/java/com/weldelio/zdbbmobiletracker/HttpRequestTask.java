/*
 * Sends one tracking request and hands it back to the tracker. In execute it fills in the device
 * id, fetches the URL and stores the body on the request. In onResult it passes that same object
 * to OptOutTracker.processResponse.
 */
package com.weldelio.zdbbmobiletracker;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class HttpRequestTask implements TaskCallback<TrackingRequest, TrackingRequest> {

    final OptOutTracker tracker;
    private final RequestFactory factory;
    private final DeviceIdProvider deviceIdProvider;

    public HttpRequestTask(OptOutTracker tracker, RequestFactory factory, DeviceIdProvider deviceIdProvider) {
        this.tracker = tracker;
        this.factory = factory;
        this.deviceIdProvider = deviceIdProvider;
    }

    @Override
    public TrackingRequest execute(TrackingRequest param) {
        return sendRequest(param);
    }

    @Override
    public void onResult(TrackingRequest result) {
        deliverResponse(result);
    }

    public void deliverResponse(TrackingRequest message) {
        this.tracker.processResponse(message);
    }

    public TrackingRequest sendRequest(TrackingRequest message) {
        String deviceId = deviceIdProvider.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            // The placeholder is replaced only when an id was resolved; otherwise the literal
            // [DEVICE_ID] stays in the URL that is sent.
            message.url = message.url.replace("[DEVICE_ID]", deviceId);
        }

        BufferedReader reader = null;
        try {
            URL url = factory.createUrl(message.url);
            URLConnection conn = factory.openConnection(url);
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            StringBuilder sb = new StringBuilder();
            int c;
            while((c = reader.read()) != -1) {
                sb.append((char)c);
            }

            message.response = sb.toString();
        }
        catch (Exception e) {
            // Any failure (bad URL, connection or read) is only logged, so response stays null.
            // The request is still returned, which lets the tracker reset a QUERYING status and
            // flush its queue.
            Log.i("ZDBB", "Failed to send request", e);
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Log.e("ZDBB", "Error closing stream", e);
                }
            }
        }

        // Returns the same object it was given, now carrying the response if one was read.
        return message;
    }

}
