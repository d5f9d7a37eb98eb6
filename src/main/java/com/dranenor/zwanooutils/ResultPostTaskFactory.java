/*
 * Fluent builder in which each setter stores one value and returns this. build creates a new
 * ResultPostTask from the url, method and params, and adds each header only when its value was
 * set. The params list is passed on as the same reference, so every built task shares it.
 */
package com.dranenor.zwanooutils;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * Builds a ResultPostTask; the app version and device id go out as request headers.
 */
public class ResultPostTaskFactory {
    private String url;
    private String method;
    private List<NameValuePair> params;
    private String appVersion;
    private String deviceId;

    public ResultPostTaskFactory setUrl(String url) {
        this.url = url;
        return this;
    }

    public ResultPostTaskFactory setMethod(String method) {
        this.method = method;
        return this;
    }

    public ResultPostTaskFactory setParams(List<NameValuePair> params) {
        this.params = params;
        return this;
    }

    public ResultPostTaskFactory setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public ResultPostTaskFactory setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    /**
     * Can be called more than once, and each call gives a fresh task, since an AsyncTask runs only
     * once.
     */
    public ResultPostTask build() {
        ResultPostTask task = new ResultPostTask(url, method, params);
        if (appVersion != null) {
            task.headers.put("X-App-Version", appVersion);
        }
        if (deviceId != null) {
            task.headers.put("X-Device-Id", deviceId);
        }
        return task;
    }
}
