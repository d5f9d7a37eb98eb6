/*
 * Request lifecycle: Idle until started, Active, then a Done state.
 */
package com.dranenor.speedtest.nativead;

public enum AdRequestState {

    Idle,
    Active,
    Done_Ok,
    Done_Error
}
