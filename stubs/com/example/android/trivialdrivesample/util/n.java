// Stand-in for the Trivial Drive in-app billing helper (ProGuard names as the app uses them):
// a purchase (Purchase). Only the SKU is kept.
package com.example.android.trivialdrivesample.util;

public class n {

    private final String sku;

    n(String sku) {
        this.sku = sku;
    }

    /** The purchased SKU. */
    public String b() {
        return sku;
    }

    @Override
    public String toString() {
        // The real Purchase prints its item type and JSON instead.
        return "PurchaseInfo(sku:" + sku + ")";
    }
}
