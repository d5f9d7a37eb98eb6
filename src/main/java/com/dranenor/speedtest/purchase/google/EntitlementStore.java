/*
 * Persistent storage for whether the ad-free feature has been bought.
 */
package com.dranenor.speedtest.purchase.google;

public interface EntitlementStore {
    boolean isAdFree();

    void setAdFree(boolean b);
}
