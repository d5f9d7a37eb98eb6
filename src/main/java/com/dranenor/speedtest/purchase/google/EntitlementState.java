/*
 * Source of the cached ad-free flag: unloaded, stored, or Play-confirmed.
 */
package com.dranenor.speedtest.purchase.google;

enum EntitlementState {
    UNSET, CACHED, VERIFIED;
}
