/*
 * Adds device context to a DFP publisher ad request. addTargeting puts the telephony network type,
 * and the connectivity network type when a network is active, into a Bundle sent as AdMob network
 * extras. addLocation attaches the engine's location only when its source is GPS. Each network
 * type read is also logged as an analytics event whose category string embeds the value.
 */
package com.dranenor.speedtest.nativead.google;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.dranenor.speedtestengine.LocationProvider;
import com.dranenor.speedtestengine.SpeedTestEngine;
import com.dranenor.utils.StringUtils;

public class DfpTargeting {

    private final Context context;
    private final SpeedTestEngine engine;
    private final GoogleAnalyticsTracker analytics;

    public DfpTargeting(Context context, GoogleAnalyticsTracker analytics, SpeedTestEngine engine) {
        this.context = context;
        this.analytics = analytics;
        this.engine = engine;
    }

    public void addTargeting(Builder builder) {
        // Network types are passed to the ad server as AdMob extras
        Bundle extras = new Bundle();
        extras.putString("androidCellNetwork", String.valueOf(getCellNetworkType()));
        Integer activeNetwork = getActiveNetworkType();
        if (activeNetwork != null) {
            extras.putString("androidActiveNetwork", activeNetwork.toString());
        }

        addExtras(builder, extras);
    }

    public void addLocation(Builder builder) {
        Location location = engine.getLocation();

        if (location != null && LocationProvider.Gps == engine.getLocationSource()) {
            builder.setLocation(location);
        }
    }

    private int getCellNetworkType() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int type = tm.getNetworkType();

        // For example, a type of 13 logs the category Dfp:Targeting:CellNetworkType:13.
        logTargeting("Dfp:Targeting:CellNetworkType:" + type);

        return type;
    }

    private Integer getActiveNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        // Stays null when there is no active network, which makes addTargeting skip the
        // androidActiveNetwork extra; Integer rather than int lets null carry that case.
        Integer type = null;
        if (ni != null) {
            type = ni.getType();
        }

        logTargeting("Dfp:Targeting:ActiveNetworkType:" + StringUtils.nullSafeToString(type));

        return type;
    }

    private void logTargeting(String category) {
        // Every targeting event uses a null label and a value of -1.
        analytics.trackEvent("Android_Speedtest", category, null, -1);
    }

    protected void addExtras(Builder builder, Bundle extras) {
        builder.addNetworkExtras(new AdMobExtras(extras));
    }
}
