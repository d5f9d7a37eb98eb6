// Stand-in for the Trivial Drive in-app billing helper (ProGuard names as the app uses them):
// the inventory (Inventory). It holds a purchase of any SKU asked for only in the paid test mode
// (d.setPaidForTesting(true)); otherwise it holds none.
package com.example.android.trivialdrivesample.util;

public class m {

    private final boolean owned;

    m(boolean owned) {
        this.owned = owned;
    }

    /** Returns the purchase of the given SKU, or null when it is not owned. */
    public n a(String sku) {
        return owned ? new n(sku) : null;
    }
}
