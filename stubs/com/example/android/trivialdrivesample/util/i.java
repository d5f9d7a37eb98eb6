// Stand-in for the Trivial Drive in-app billing helper (ProGuard names as the app uses them):
// listener for the end of a purchase flow (OnIabPurchaseFinishedListener).
package com.example.android.trivialdrivesample.util;

public interface i {

    /** The purchase flow ended; purchase is null unless result.b() is true. */
    void a(l result, n purchase);
}
