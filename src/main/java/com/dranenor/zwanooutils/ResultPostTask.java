/*
 * Builds a URL-encoded form from the pairs and sends it with the given method plus the entries of
 * the headers map. It then keeps the status code and response body for the HttpTask getters.
 * execute() runs the work on AsyncTask's shared thread pool, and any exception there is returned
 * as the result instead of being thrown. onPostExecute turns that exception, or a status outside
 * 2xx, into onFailed. A callback that is still null when the task ends means the outcome is
 * dropped.
 */
package com.dranenor.zwanooutils;

import android.os.AsyncTask;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends form-encoded parameters to a URL in the background. A 2xx answer reaches the callback as
 * onComplete with the body; any other answer or failure as onFailed.
 */
public class ResultPostTask extends AsyncTask<Void, Void, Exception> implements HttpTask {
    private final String url;
    private final String method;
    private final List<NameValuePair> params;
    final Map<String, String> headers = new HashMap<String, String>();
    private HttpTaskListener callback;
    /**
     * Stays -1 until a response code is read, so an exception before that point leaves it at -1.
     */
    private volatile int statusCode = -1;
    private volatile String responseBody;

    public ResultPostTask(String url, String method, List<NameValuePair> params) {
        this.url = url;
        this.method = method;
        this.params = params;
    }

    public void setCallback(HttpTaskListener callback) {
        this.callback = callback;
    }

    public void execute() {
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    public String getResponseBody() {
        return responseBody;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    protected Exception doInBackground(Void... nothing) {
        try {
            StringBuilder form = new StringBuilder();
            for (NameValuePair pair : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Example: the pairs (a, "x y") and (b, null) encode as a=x+y&b=, because a null
                // value is sent as empty.
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
            byte[] body = form.toString().getBytes("UTF-8");

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // Map headers are set first, so the Content-Type set below replaces any map entry of
            // that name.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Fixed-length mode sends the exact byte count as Content-Length and streams the body
            // instead of buffering it.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            statusCode = connection.getResponseCode();
            // Status 400 and up is read from the error stream. That stream may be null, which
            // leaves the body empty.
            InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    text.write(buffer, 0, n);
                }
                in.close();
            }
            responseBody = text.toString("UTF-8");
            connection.disconnect();
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception failure) {
        if (callback == null) {
            return;
        }
        // A 3xx or 4xx reply reaches onFailed with a null cause, because no exception occurred.
        if (failure == null && statusCode >= 200 && statusCode < 300) {
            callback.onComplete(this, responseBody);
        } else {
            callback.onFailed(this, failure);
        }
    }

    @Override
    protected void onCancelled(Exception failure) {
        if (callback != null) {
            callback.onCancelled(this);
        }
    }
}
