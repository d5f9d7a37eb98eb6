/*
 * Holds the outcome of one speed test as scalar fields plus free-form extras in JSON. The JSON
 * lives in two forms: the dataJson string and a json object parsed from it on demand.
 * getJsonObject parses lazily, getDataJson writes the object back to the string, and setDataJson
 * replaces the string. The Wi-Fi setters and getters store their values as keys in that JSON. The
 * constructor runs reset after the field initializers, so a new result starts with null strings
 * and a null date, not the empty values declared on the fields.
 */
package com.dranenor.speedtestengine;

import android.util.Log;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTestResult {
    private NetworkType connectionType = NetworkType.Unknown;
    /**
     * A value of -1 marks numbers that were never set, and reset restores -1 for each of them.
     */
    private int activeNetworkType = -1;
    private double latitude = -1;
    private double longitude = -1;
    /**
     * Float.MAX_VALUE marks locationAccuracy as unset, as -1 does for the numeric fields.
     */
    private float locationAccuracy = Float.MAX_VALUE;
    private long download = -1;
    private long upload = -1;
    private int latency = -1;
    private long serverId = -1;
    private String serverName = "";
    private String serverUrl = "";
    private Date date = new Date();
    private TimeZone timeZone = TimeZone.getDefault();
    private String internalIp = "";
    private String postInternalIp = "";
    private String externalIp = "";
    private long resultId = -1;
    private boolean partial = false;
    private boolean complete = false;
    private boolean successful = false;
    private String dataJson = "";
    private LocationProvider locationProvider = LocationProvider.Unknown;
    private JSONObject json = null;
    /**
     * Neither protocol nor timeZone is touched by reset, so they keep their values when a used
     * result is reset.
     */
    private Protocol protocol;
    private int preConnectionType;
    private int postConnectionType;

    /**
     * Creates a new test result.
     */
    public SpeedTestResult() {
        reset();
    }

    /**
     * Copies field by field, so Date, TimeZone and other object references are shared with the
     * source. The JSON is taken as a string through getDataJson, which carries over pending JSON
     * edits. The copy's json object stays null until it is first read.
     */
    public SpeedTestResult(SpeedTestResult result) {
        connectionType = result.connectionType;
        activeNetworkType = result.activeNetworkType;
        latitude = result.latitude;
        longitude = result.longitude;
        locationAccuracy = result.locationAccuracy;
        download = result.download;
        upload = result.upload;
        latency = result.latency;
        serverId = result.serverId;
        serverName = result.serverName;
        serverUrl = result.serverUrl;
        date = result.date;
        timeZone = result.timeZone;
        internalIp = result.internalIp;
        postInternalIp = result.postInternalIp;
        externalIp = result.externalIp;
        resultId = result.resultId;
        partial = result.partial;
        complete = result.complete;
        successful = result.successful;
        dataJson = result.getDataJson();
        locationProvider = result.locationProvider;
        protocol = result.protocol;
        preConnectionType = result.preConnectionType;
        postConnectionType = result.postConnectionType;
    }

    /**
     * Resets the current test result.
     */
    public void reset() {
        if (SpeedTestEngine.getInstance().isDebug()) {
            Log.v("TestReslt", "reset");
        }

        connectionType = NetworkType.Unknown;
        activeNetworkType = -1;
        latitude = -1;
        longitude = -1;
        locationAccuracy = Float.MAX_VALUE;
        download = -1;
        upload = -1;
        latency = -1;
        serverId = -1;
        // Date and the string fields become null here, so getters such as getServerName return
        // null on a new result.
        date = null;
        serverName = null;
        serverUrl = null;
        internalIp = null;
        postInternalIp = null;
        externalIp = null;
        resultId = -1;
        partial = false;
        complete = false;
        successful = false;
        dataJson = "";
        locationProvider = LocationProvider.Unknown;
        json = null;
        preConnectionType = 0;
        postConnectionType = 0;
    }

    public int getPreConnectionType() {
        return preConnectionType;
    }

    public void setPreConnectionType(int preConnectionType) {
        this.preConnectionType = preConnectionType;
    }

    public int getPostConnectionType() {
        return postConnectionType;
    }

    public void setPostConnectionType(int postConnectionType) {
        this.postConnectionType = postConnectionType;
    }

    public long getResultId() {
        return resultId;
    }

    public NetworkType getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(NetworkType type) {
        connectionType = type;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }


    public long getDownload() {
        return download;
    }

    public long getUpload() {
        return upload;
    }

    public int getLatency() {
        return latency;
    }

    public long getServerId() {
        return serverId;
    }


    public void setLatency(int latency) {
        this.latency = latency;
    }

    public void setLatitude(double latitude) {

        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {

        this.longitude = longitude;
    }

    public void setLocationAccuracy(float locationAccuracy) {

        this.locationAccuracy = locationAccuracy;
    }

    public void setServerId(long serverId) {

        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setServerUrl(String serverUrl) {

        this.serverUrl = serverUrl;
    }

    public void setDownload(long download) {

        this.download = download;
    }

    public void setUpload(long upload) {

        this.upload = upload;
    }

    public String getPostInternalIp() {
        return postInternalIp;
    }

    public void setPostInternalIp(String postInternalIp) {
        this.postInternalIp = postInternalIp;
    }

    public void setPartial(boolean partial) {
        this.partial = partial;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public void setInternalIp(String ip) {
        internalIp = ip;
    }

    public void setWifiSecure(boolean secure) {
        putJsonValue("WifiSecure", secure);
    }

    public void setActiveNetworkType(int activeNetworkType) {
        this.activeNetworkType = activeNetworkType;
    }

    public void setResultId(long resultId) {
        this.resultId = resultId;
    }

    public void setExternalIp(String externalIp) {
        this.externalIp = externalIp;
    }

    public void setDataJson(String data) {
        dataJson = data;
        // A parsed object is rebuilt right away only if one already existed. If parsing the new
        // string fails, the error is logged and json stays null, so the next getJsonObject tries
        // again.
        if (json != null) {
            json = null;
            try {
                getJsonObject();
            } catch (Exception ex) {
                Log.e("TestReslt", "Could not convert data string to json object", ex);
            }
        }
    }

    /**
     * The argument order is value first, then key.
     */
    public void putString(String value, String key) throws JSONException {
        getJsonObject().put(key, value);
    }

    public String getJsonString(String key) {
        String result = null;
        try {
            // JSONObject.getString throws for a missing key. That failure, like a parse failure,
            // is logged and ends as a null return.
            result = getJsonObject().getString(key);
        } catch (Exception ex) {
            Log.e("TestReslt", "Error getting json value", ex);
        }
        return result;
    }

    public String getDataJson() {
        if (json != null) {
            // Edits made through the JSON object reach the string only here. Callers who read
            // dataJson directly would miss them.
            dataJson = json.toString();
        }
        return dataJson;
    }

    public JSONObject getJsonObject() throws JSONException {
        if (json == null) {
            // A null or empty string yields an empty object. Any other text is parsed, and invalid
            // text throws JSONException without setting json.
            if (dataJson == null || dataJson.length() == 0) {
                json = new JSONObject();
            } else {
                json = new JSONObject(dataJson);
            }
        }
        return json;
    }

    private JSONObject fetchJsonObject(boolean createIfNecessary) {
        JSONObject result = null;
        try {
            result = getJsonObject();
        } catch (Exception ex) {
            // Falling back to an empty object replaces unparseable data. The next getDataJson then
            // writes "{}" over the old string.
            if (createIfNecessary) {
                json = new JSONObject();
                result = json;
            }
            Log.e("TestReslt", "Error fetching JSON", ex);
        }
        return result;
    }

    private void putJsonValue(String name, Object value) {
        try {
            fetchJsonObject(true).put(name, value);
        } catch (JSONException ex) {
            Log.e("TestReslt", "Error updating JSON", ex);
        }
    }

    private Object getJsonValue(String name) {
        Object result = null;
        try {
            // Reading also goes through the create-if-needed path, so a read can replace bad data
            // with an empty object. A missing key returns null, because the exception is
            // swallowed.
            result = fetchJsonObject(true).get(name);
        } catch (JSONException ex) {
        }
        return result;
    }

    public LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public void setLocationProvider(LocationProvider locationProvider) {
        this.locationProvider = locationProvider;
    }

    public int getActiveNetworkType() {
        return activeNetworkType;
    }

    public void setWifiBssid(String bssid) {
        putJsonValue("WifiBssid", bssid);
    }

    public void setWifiSsid(String ssid) {
        putJsonValue("WifiSsid", ssid);
    }

    public void setWifiRssi(String value) {
        putJsonValue("WifiRssi", value);
    }

    public String getWifiSsid() {
        return (String) getJsonValue("WifiSsid");
    }

    public String getWifiBssid() {
        return (String) getJsonValue("WifiBssid");
    }

    public boolean isWifiSecure() {
        // Call this only after setWifiSecure. A missing key yields null, and unboxing null throws
        // NullPointerException.
        return (Boolean) getJsonValue("WifiSecure");
    }

    public String getWifiRssi() {
        return (String) getJsonValue("WifiRssi");
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public Protocol getProtocol() {
        return this.protocol;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public String getServerName() {
        return serverName;
    }

    public String getInternalIp() {
        return internalIp;
    }

    public String getExternalIp() {
        return externalIp;
    }
}
