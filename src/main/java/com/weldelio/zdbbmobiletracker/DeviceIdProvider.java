package com.weldelio.zdbbmobiletracker;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Supplies the device id for [DEVICE_ID] and the limit-ad-tracking flag, both through the Play
 * Services advertising id client.
 */
public class DeviceIdProvider {

    private final Context context;
    /**
     * Volatile so an id resolved on one thread is seen by others; concurrent first calls may each
     * resolve it, and the last write wins.
     */
    private volatile String cachedId;

    public DeviceIdProvider(Context context) {
        this.context = context;
    }

    public String getDeviceId() {
        // attempt to use the cached id
        String id = this.cachedId;
        if (id == null) {
            // grab the id and initialize the cache
            id = resolveDeviceId();
            // Only a non-null id is cached, so a failed lookup is retried on the next call.
            if (id != null) {
                this.cachedId = id;
            }
        }

        return id;
    }

    private String resolveDeviceId() {
        // prefer the advertising id, fall back to the android id
        String id = getAdvertisingId();
        // An advertising id that is empty after sanitizing falls back to the Android id.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }

        id = getAndroidId();
        if (TextUtils.isEmpty(id)) {
            id = null;
        }

        return id;
    }

    private String getAndroidId() {
        String androidId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return this.sanitizeId(androidId);
    }

    private String getAdvertisingId() {
        AdvertisingIdClient.Info info = null;
        try {
            // This call blocks on Play Services and must not run on the main thread.
            info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
            // Unrecoverable error connecting to Google Play Services.
            Log.i("ZDBB", "Google advertising id unavailable");
        } catch (GooglePlayServicesNotAvailableException e) {
            // Google Play services is not available.
            Log.i("ZDBB", "Play services not available");
        } catch (GooglePlayServicesRepairableException e) {
            // Encountered a recoverable error connecting to Google Play Services.
            Log.i("ZDBB", "Unable to access play services", e);
        }

        return (info != null) ? this.sanitizeId(info.getId()) : null;
    }

    /**
     * Keeps only ASCII letters and digits, e.g. "38400000-8cf0-11bd-b23e-10b96e40000d" becomes
     * "384000008cf011bdb23e10b96e40000d". A missing id stays null.
     */
    private String sanitizeId(String id) {
        return id == null ? null : Pattern
                .compile("[^A-Za-z0-9]")
                .matcher(id)
                .replaceAll("");
    }

    public boolean isAdTrackingEnabled() {
        // Stays true when Play Services cannot be reached, so a failed lookup is reported as
        // tracking allowed.
        boolean adTrackingEnabled = true;
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            adTrackingEnabled = !info.isLimitAdTrackingEnabled();
        } catch (IOException e) {
            // Unrecoverable error connecting to Google Play Services.
            Log.i("ZDBB", "Error trying to get device tracking state");
        } catch (GooglePlayServicesNotAvailableException e) {
            // Google Play services is not available.
            Log.i("ZDBB", "Error trying to get device tracking state");
        } catch (GooglePlayServicesRepairableException e) {
            // Encountered a recoverable error connecting to Google Play Services.
            Log.i("ZDBB", "Error trying to get device tracking state");
        }

        return adTrackingEnabled;
    }
}
