package com.dranenor.speedtest.purchase;

import android.app.Activity;
import android.content.Intent;

/**
 * Service for buying app content.
 */
public interface PurchaseService {

    void initialize();

    /**
     * startPurchase requires this to be true.
     */
    boolean isReady();

    boolean isPurchased();

    /**
     * Purchase the feature. Must be ready
     */
    void startPurchase(Activity activity);

    void addListener(PurchaseListener listener);

    boolean removeListener(PurchaseListener listener);

    void onResume(Activity activity);

    /**
     * Returns false when the result was not handled by this service.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
