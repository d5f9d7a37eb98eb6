package com.weldelio.zdbbmobiletracker;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gates track calls on two states, the server opt status and the device's ad-tracking setting.
 * They go out only when both are ENABLED, are dropped when either is DISABLED, and are queued
 * otherwise.
 */
public class OptOutTracker {

    /**
     * The opt-out server and the tracking link host, read at each request; a setting may point
     * them at another server.
     */
    public static volatile String optOutUrl = "https://m.optout.example";
    public static volatile String trackingUrl = "https://links.example/l/";

    private static final String logTag = "ZDBB";
    private static final int maxQueueSize = 20;

    /**
     * Guards serverStatus, trackingStatus and pendingRequests; network work and listener callbacks
     * run outside it.
     */
    private final Object lock = new Object();
    private final String trackingId;
    private final Executor executor;
    private final DeviceIdProvider deviceIdProvider;
    private final RequestFactory factory;
    private final ResponseListener listener;

    private OptStatus serverStatus = OptStatus.UNKNOWN;
    private OptStatus trackingStatus = OptStatus.UNKNOWN;
    /**
     * Holds at most 20 requests; offer fails once full, so the newest request is dropped, never an
     * older one.
     */
    private Queue<TrackingRequest> pendingRequests = new LinkedBlockingQueue<>(maxQueueSize);

    /**
     * Create a new instance.
     *
     * @param context the current context
     * @param executor executor used for asynchronous tasks
     * @param listener listener for server response (can be null)
     * @param trackingId an id value appended to the tracking url
     */
    public OptOutTracker(Context context, Executor executor, ResponseListener listener, String trackingId) {
        this(executor, listener, new RequestFactory(), new DeviceIdProvider(context), trackingId);
    }

    OptOutTracker(Executor executor, ResponseListener listener, RequestFactory factory, DeviceIdProvider deviceIdProvider, String trackingId) {
        this.executor = executor;
        this.listener = listener;
        this.factory = factory;
        this.deviceIdProvider = deviceIdProvider;
        this.trackingId = trackingId;
    }

    /**
     * Notifies the server to mark the current device as being opted-in. Will update the status
     * returned by getServerStatus if successful.
     */
    public void optIn() {
        String url = String.format("%s/mobile_optin?id=[DEVICE_ID]", optOutUrl);
        sendRequest(url, "optin", true);
    }

    /**
     * Notifies the server to mark the current device as being opted-out. Will update the status
     * returned by getServerStatus if successful.
     */
    public void optOut() {
        String url = String.format("%s/mobile_optout?id=[DEVICE_ID]", optOutUrl);
        sendRequest(url, "optout", true);
    }

    /**
     * Notifies the server to return the current state for the current device. Will update the status
     * returned by getServerStatus if successful.
     */
    public void checkStatus() {
        String url = String.format("%s/mobile_check?id=[DEVICE_ID]", optOutUrl);
        sendRequest(url, "check", true);
    }

    /**
     * Retrieves the tracking state from Google Play Services (limit ad tracking setting).
     */
    public void queryTrackingState() {
        // QUERYING is set only from UNKNOWN, so a repeat call while a query runs does nothing;
        // once the status is known, each call queries again without changing it first.
        synchronized (lock) {
            // if check currently in progress then return
            if (trackingStatus == OptStatus.QUERYING) {
                return;
            }

            if (trackingStatus == OptStatus.UNKNOWN) {
                trackingStatus = OptStatus.QUERYING;
            }
        }

        // The result comes back through onTrackingStateChanged, which also advances the queue.
        TrackingStateTask task = factory.createStateTask(this);
        TaskRunner<DeviceIdProvider, Boolean> runner = factory.createRunner(executor, task);
        runner.execute(deviceIdProvider);
    }

    /**
     * Track the current device using the tracking url and the id supplied when this object was
     * constructed.
     */
    public void track() {
        // [DEVICE_ID] is replaced in HttpRequestTask just before sending.
        String url = String.format("%s?device_type=android&id=[DEVICE_ID]", trackingUrl + trackingId);
        sendRequest(url, "track", false);
    }

    /**
     * Track using the base url and the provided parameters.
     *
     * @param params query parameters that will be encoded in the final url
     */
    public void trackWithParams(Map<String, String> params) {
        Uri.Builder builder = Uri.parse(trackingUrl + trackingId).buildUpon();
        builder.appendQueryParameter("device_type", "android");
        for (String key : params.keySet()) {
            builder.appendQueryParameter(key, params.get(key));
        }
        // Appended after building so the placeholder is not percent-encoded; device_type
        // guarantees a query string already exists, so "&" is valid.
        String url = builder.toString() + "&id=[DEVICE_ID]";

        sendRequest(url, "track", false);
    }

    /**
     * Returns the current state as returned by the server. Note that the server status is
     * independent of the tracking state retrieved by queryTrackingState.
     *
     * @return the current server status
     */
    public OptStatus getServerStatus() {
        synchronized (lock) {
            return serverStatus;
        }
    }

    OptStatus getTrackingStatus() {
        synchronized (lock) {
            return trackingStatus;
        }
    }

    /**
     * Returns a copy so callers can inspect it without holding the lock.
     */
    List<TrackingRequest> getPendingRequests() {
        synchronized (lock) {
            return new LinkedList<>(pendingRequests);
        }
    }

    /**
     * ignoreStatus requests (check, opt-in, opt-out) always go out at once, whatever the current
     * status.
     */
    private void sendRequest(String url, String actionName, boolean ignoreStatus) {
        TrackingRequest request = new TrackingRequest();
        request.action = actionName;
        request.url = url;

        boolean checkStatus = false;
        boolean queryTracking = false;
        synchronized (lock) {
            if (ignoreStatus) {
                // Only a check marks QUERYING, so queued track calls don't start a second check
                // while one is pending.
                if (serverStatus == OptStatus.UNKNOWN && "check".equals(request.action)) {
                    // mark the server status as being queried
                    serverStatus = OptStatus.QUERYING;
                }

                // always execute the status requests immediately
            } else if (isOptedIn()) {
                // execute the request immediately
            } else if (isOptedOut()) {
                // drop the request
                request = null;
            } else {
                // queue the request
                if (!pendingRequests.offer(request)) {
                    Log.i(OptOutTracker.logTag, "Queue size exceeded, request dropped");
                }

                request = null;
                // Only the first request queued while a status is UNKNOWN starts its lookup; each
                // lookup moves its status to QUERYING.
                if (serverStatus == OptStatus.UNKNOWN) {
                    checkStatus = true;
                }
                if (trackingStatus == OptStatus.UNKNOWN) {
                    queryTracking = true;
                }
            }
        }

        // Called after the lock is released so no lock is held while tasks are dispatched.
        if (checkStatus) {
            checkStatus();
        }

        if (queryTracking) {
            queryTrackingState();
        }

        if (request != null) {
            HttpRequestTask task = factory.createHttpTask(this, factory, deviceIdProvider);
            runTask(executor, task).execute(request);
        }
    }

    /**
     * Both states must be ENABLED before track calls are sent.
     */
    private boolean isOptedIn() {
        return serverStatus == OptStatus.ENABLED
                && trackingStatus == OptStatus.ENABLED;
    }

    /**
     * Either DISABLED is enough, so it wins over an ENABLED on the other side.
     */
    private boolean isOptedOut() {
        return serverStatus == OptStatus.DISABLED
                || trackingStatus == OptStatus.DISABLED;
    }

    private <I, O> TaskRunner<I, O> runTask(Executor executor, TaskCallback<I, O> task) {
        return factory.createRunner(executor, task);
    }

    /**
     * Runs for every finished request, including failed ones whose response is null.
     */
    void processResponse(TrackingRequest message) {
        // A malformed message returns before flushQueue, so the queue does not advance.
        if (message == null || TextUtils.isEmpty(message.action)) {
            Log.e(OptOutTracker.logTag, "Invalid response: " + (message == null) + " " + (message == null ? null : message.action));
            return;
        }

        String action = message.action;
        String response = message.response;
        // Track responses are not parsed and never change the status.
        if (!"track".equals(action)) {
            JSONObject obj = parseResponse(response);

            if (action.equals("check")) {
                handleCheck(obj);
            } else if (action.equals("optin")) {
                handleOptIn(obj);
            } else if (action.equals("optout")) {
                handleOptOut(obj);
            }
        }

        // Sends at most one queued request; its own response calls back here, so the queue drains
        // one request at a time.
        flushQueue();

        // The listener only sees requests that got a body back.
        if (response != null && this.listener != null) {
            this.listener.onResponse(response);
        }
    }

    /**
     * Returns null for an empty response, unparseable JSON or an empty array; for an array only
     * the first element is used.
     */
    private JSONObject parseResponse(String response) {
        JSONObject obj = null;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONArray array = null;
                if (response.charAt(0) == '[') {
                    array = new JSONArray(response);
                } else {
                    obj = new JSONObject(response);
                }

                if (array != null && array.length() > 0) {
                    try {
                        obj = (JSONObject)array.get(0);
                    } catch (JSONException e) {
                        Log.e(OptOutTracker.logTag, "Failed to get first array element", e);
                    }
                }
            } catch (JSONException e) {
                Log.i(OptOutTracker.logTag, "Failed to parse response", e);
            }
        }

        return obj;
    }

    /**
     * Opt-in counts as done only when "opt_in" holds a JSON array; a missing key or any other
     * value leaves serverStatus as it was.
     */
    private void handleOptIn(JSONObject obj) {
        if (obj != null) {
            boolean isOptedIn = false;
            try {
                if (obj.get("opt_in") instanceof JSONArray) {
                    isOptedIn = true;
                } else {
                    Log.i(OptOutTracker.logTag, "Opt-in failed");
                }
            } catch (JSONException e) {
                Log.e(OptOutTracker.logTag, "Error processing response", e);
            }

            if (isOptedIn) {
                synchronized (lock) {
                    serverStatus = OptStatus.ENABLED;
                }
            }
        }
    }

    /**
     * Same rule as opt-in, with "opt_out"; on failure serverStatus is unchanged.
     */
    private void handleOptOut(JSONObject obj) {
        if (obj != null) {
            boolean isOptedOut = false;
            try {
                if (obj.get("opt_out") instanceof JSONArray) {
                    isOptedOut = true;
                }
            } catch (JSONException e) {
                Log.e(OptOutTracker.logTag, "Error processing response", e);
            }

            if (isOptedOut) {
                synchronized (lock) {
                    serverStatus = OptStatus.DISABLED;
                }
            }
        }
    }

    /**
     * "opt_out" of true, "true", "1" or 1 means opted out (DISABLED); any other boolean, string or
     * integer means ENABLED, e.g. "yes" or 0. Other types or a missing key give no result.
     */
    private void handleCheck(JSONObject obj) {
        Boolean result = null;
        if (obj != null) {
            try {
                Object optOut = obj.get("opt_out");
                if (optOut instanceof Boolean) {
                    result = (Boolean)optOut;
                } else if (optOut instanceof String) {
                    result = optOut.equals("true") || optOut.equals("1");
                } else if (optOut instanceof Integer) {
                    result = (Integer) optOut == 1;
                }
            } catch (JSONException e) {
                Log.i(OptOutTracker.logTag, "Unexpected response format", e);
            }
        }

        OptStatus newStatus = null;
        if (result != null) {
            newStatus = result ? OptStatus.DISABLED : OptStatus.ENABLED;
        }

        synchronized (lock) {
            if (newStatus != null) {
                serverStatus = newStatus;
            } else if (serverStatus == OptStatus.QUERYING) {
                // return it to UNKNOWN if anything goes wrong and it was last QUERYING
                serverStatus = OptStatus.UNKNOWN;
            }
        }
    }

    /**
     * true (ad tracking allowed) maps to ENABLED, false to DISABLED; the queue is then flushed to
     * act on the new state.
     */
    protected void onTrackingStateChanged(Boolean result) {
        OptStatus status = result ? OptStatus.ENABLED : OptStatus.DISABLED;
        synchronized (lock) {
            trackingStatus = status;
        }

        flushQueue();
    }

    private void flushQueue() {
        TrackingRequest pending = null;
        synchronized (lock) {
            if (!pendingRequests.isEmpty()) {
                // Opted-out is checked first, so the whole queue is discarded at once instead of
                // sent.
                if (isOptedOut()) {
                    // clear the request queue when opted-out
                    pendingRequests.clear();
                } else if (isOptedIn()) {
                    // pop the first available
                    pending = pendingRequests.poll();
                }
            }
        }

        if (pending != null) {
            HttpRequestTask task = factory.createHttpTask(this, factory, deviceIdProvider);
            runTask(executor, task).execute(pending);
        }
    }
}
