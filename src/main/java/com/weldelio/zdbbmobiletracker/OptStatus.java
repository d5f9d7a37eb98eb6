package com.weldelio.zdbbmobiletracker;

/**
 * The status of the server opt-out state or of the device tracking state.
 *
 * <dl>
 *     <dt>UNKNOWN</dt>
 *     <dd>The status hasn't been determined</dd>
 *     <dt>QUERYING</dt>
 *     <dd>A query is currently in progress</dd>
 *     <dt>ENABLED</dt>
 *     <dd>The device is opted-in</dd>
 *     <dt>DISABLED</dt>
 *     <dd>The device is opted-out and queued events are to be dropped</dd>
 * </dl>
 */
public enum OptStatus {
    /**
     * QUERYING is entered only from UNKNOWN; a check that yields no result puts serverStatus back
     * to UNKNOWN.
     */
    UNKNOWN, QUERYING, ENABLED, DISABLED
}
