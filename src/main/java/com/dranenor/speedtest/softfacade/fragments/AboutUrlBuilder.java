/*
 * Builds the about-page link by adding device and app details as query parameters to a URL
 * template from string resources. buildUrl first clears the cached fields and refills each one
 * from its source: app version info, the telephony carrier name, the engine's location and device
 * id, the build model and SDK level, and the network type. It then appends them in a fixed order
 * and lets DisplayQueryAppender add the display parameters. The fields hold only scratch state for
 * one buildUrl call. A value left null is sent as an empty parameter rather than dropped.
 */
package com.dranenor.speedtest.softfacade.fragments;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dranenor.speedtest.app.AppVersionInfo;
import com.dranenor.speedtestengine.ResultsDatabase;
import com.dranenor.speedtestengine.SpeedTestEngine;
import com.dranenor.speedtestengine.server.DisplayQueryAppender;
import com.yuelong.wangsuceshi.R;

public class AboutUrlBuilder
{
    private final Context context;
    
    private String carrier;
    private String appVersion;
    private String latitude;
    private String longitude;
    private String model;
    private String network;
    private String osVersion;
    private String deviceId;
    
    
    public AboutUrlBuilder(Context context)
    {
        this.context = context;
    }
    
    public String buildUrl()
    {
        // Clearing first stops a value from an earlier call surviving when its source now gives
        // nothing, such as no location fix or no telephony service.
        resetFields();
        loadAppVersion();
        loadCarrier();
        loadLocation();
        loadModel();
        loadNetwork();
        loadOsVersion();
        loadDeviceId();
        
        // buildUpon keeps the template's existing path and query, so these parameters come after
        // anything already in it.
        Uri.Builder builder = Uri.parse(context.getString(R.string.about_page_url_fmt)).buildUpon();
        appendParam(builder, "appver", appVersion);
        appendParam(builder, "carrier", carrier);
        appendParam(builder, "lat", latitude);
        appendParam(builder, "lon", longitude);
        appendParam(builder, "model", model);
        appendParam(builder, "network", network);
        appendParam(builder, "osver", osVersion);
        appendParam(builder, "device_id", deviceId);
        new DisplayQueryAppender(context).appendDisplayParams(builder);
        return builder.build().toString();
    }

    private void resetFields()
    {
        carrier = null;
        appVersion = null;
        latitude = null;
        longitude = null;
        model = null;
        network = null;
        osVersion = null;
    }

    private void appendParam(Uri.Builder builder, String paramName, String param)
    {
        // Null becomes an empty string so the key is still present, e.g. with no location the URL
        // still carries lat= and lon=.
        if (param == null) {
            param = "";
        }
        builder.appendQueryParameter(paramName, param);
    }

    private void loadAppVersion()
    {
        AppVersionInfo info = new AppVersionInfo(context);
        appVersion = info.getVersionWithCode().getVersion();
    }

    private void loadCarrier()
    {
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null) {
            carrier = telManager.getNetworkOperatorName();
        }
    }

    private void loadLocation()
    {
        Location location = SpeedTestEngine.getInstance().getLocation();
        if (location != null) {
            // Coordinates go through the shared decimal format instead of Double.toString.
            latitude = ResultsDatabase.getDecimalFormat().format(location.getLatitude());
            longitude = ResultsDatabase.getDecimalFormat().format(location.getLongitude());
        }
    }

    private void loadModel()
    {
        model = Build.MODEL;
    }

    private void loadNetwork()
    {
        network = Integer.toString(SpeedTestEngine.getNetworkType(context));
    }

    private void loadOsVersion()
    {
        // Sends the numeric API level, e.g. 30, not the release name.
        osVersion = Integer.toString(Build.VERSION.SDK_INT);
    }
    
    private void loadDeviceId()
    {
        deviceId = SpeedTestEngine.getInstance().getDeviceId();
    }
}
