package com.dranenor.speedtest.purchase;

/**
 * Notified when the purchase state of the purchase service changes.
 */
public interface PurchaseListener {

    /**
     * Carries no state, so read the new state back through isPurchased.
     */
    void onUpdate();
}
