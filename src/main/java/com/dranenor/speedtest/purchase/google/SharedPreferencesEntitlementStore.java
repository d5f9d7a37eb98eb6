/*
 * Keeps the ad-free flag in shared preferences under one key, reading false when it was never
 * written.
 */
package com.dranenor.speedtest.purchase.google;

import android.content.SharedPreferences;

public class SharedPreferencesEntitlementStore implements EntitlementStore {
    private SharedPreferences prefs;

    public SharedPreferencesEntitlementStore(SharedPreferences prefs ) {
        this.prefs = prefs;
    }

    @Override
    public boolean isAdFree() {
        return prefs.getBoolean("purchase/feature.ad_free", false);
    }

    @Override
    public void setAdFree(boolean value) {
        // commit writes synchronously, so the value is saved before this returns.
        prefs.edit().putBoolean("purchase/feature.ad_free", value).commit();
    }

}
