/*
 * Builds the app's purchase service: Google Play billing through the helper library, with the
 * ad-free entitlement cached in the given shared preferences so it survives restarts.
 */
package com.dranenor.speedtest.purchase;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranenor.speedtest.purchase.google.GooglePurchaseService;
import com.dranenor.speedtest.purchase.google.SharedPreferencesEntitlementStore;

public class PurchaseServiceFactory {

    public PurchaseService createPurchaseService(Context context, SharedPreferences sharedPreferences) {
        SharedPreferencesEntitlementStore entitlementStore = new SharedPreferencesEntitlementStore(sharedPreferences);
        return new GooglePurchaseService(context, entitlementStore);
    }
}
