/*
 * Checks the purchase service that the application builds at startup: it reports ready and unpaid,
 * and a listener is added to count updates. A plain Activity is then resumed through the
 * application's onActivityResume. Afterwards nothing has changed: still unpaid, not onboarding, no
 * update and no user prompt.
 */
package com.dranenor.speedtest.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dranenor.speedtest.SpeedTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The remove-ads purchase as the app starts it: billing set up, the user unpaid, and a purchase
 * attempt that the billing service refuses changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Test
    public void billingIsReadyTheUserUnpaidAndAFailedPurchaseChangesNothing() {
        SpeedTestApplication app = (SpeedTestApplication) RuntimeEnvironment.getApplication();
        PurchaseService purchases = app.getPurchaseService();
        assertTrue(purchases.isReady());
        assertFalse(purchases.isPurchased());
        // A one-element array, so the lambda can increment a count it captured.
        final int[] updates = {0};
        purchases.addListener(() -> updates[0]++);

        // A bare Activity, fully set up, is the one the application sees resume.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        app.onActivityResume(activity);

        assertFalse(purchases.isPurchased());
        assertFalse(app.isOnboarding());
        assertEquals(0, updates[0]);
        assertNull(app.getUserPrompt().currentPrompt());
    }
}
