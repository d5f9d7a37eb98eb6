// Stand-in for the Trivial Drive in-app billing helper (ProGuard names as the app uses them):
// the helper (IabHelper). It talks to no store and ignores the key. Every call answers at once on
// the caller's thread: setup succeeds, the inventory holds no purchase, a purchase flow fails.
// Only a test's own call to setPaidForTesting(true) makes it answer "paid", and only a test's own
// setUnsupportedForTesting(true) makes its setup fail.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class d {

    private static volatile boolean paidForTesting = false;
    private static volatile boolean unsupportedForTesting = false;

    /**
     * For tests only; nothing in production calls this. When true, the inventory holds a purchase
     * of any SKU asked for and a purchase flow succeeds with the SKU asked for.
     */
    public static void setPaidForTesting(boolean paid) {
        paidForTesting = paid;
    }

    /**
     * For tests only; nothing in production calls this. When true, setup fails as on a device
     * whose billing service does not support in-app purchases. Set it before the app starts.
     */
    public static void setUnsupportedForTesting(boolean unsupported) {
        unsupportedForTesting = unsupported;
    }

    /**
     * The real IabHelper keeps this key to verify purchase signatures; nothing is verified here.
     */
    public d(Context context, String base64PublicKey) {
        // The key is ignored.
    }

    /** Starts setup; the result is given at once. The release listener is never fired. */
    public void a(j setupListener, h releaseListener) {
        setupListener.a(unsupportedForTesting
                ? new l(3, "Billing service unavailable on device.")
                : new l(0, "Setup successful."));
    }

    /** Queries the inventory; the result is given at once. */
    public void a(k inventoryListener) {
        inventoryListener.a(new l(0, "Inventory refresh successful."), new m(paidForTesting));
    }

    /** Launches a purchase flow; the result is given at once and no activity is started. */
    public void a(Activity activity, String sku, int requestCode, i purchaseListener,
            String extraData) {
        if (paidForTesting) {
            purchaseListener.a(new l(0, "Success"), new n(sku));
        } else {
            purchaseListener.a(new l(3, "Billing service unavailable on device."), null);
        }
    }

    /** Handles an activity result; this stand-in never launches one, so it returns false. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Disposes the helper; does nothing. */
    public void a() {
    }
}
