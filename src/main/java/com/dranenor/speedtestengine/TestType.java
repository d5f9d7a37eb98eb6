package com.dranenor.speedtestengine;

/**
 * Indication of the type of test being run by the SpeedTestHandler.
 */

public enum TestType {
    /**
     * None has no slot in TestTypeSwitchMap and no case in SpeedTestEventHandler.onTestComplete.
     */
    None,
    Latency,
    Download,
    Upload
}
