/*
 * Outcome of an upgrade prompt: store opened, refused, or dismissed without a choice.
 */
package com.dranenor.speedtest.userprompt;

public enum UpgradeResult {
    Upgrade,
    Decline,
    Cancel;
}
