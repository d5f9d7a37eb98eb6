/*
 * Numbered phases of a test run, from UNKNOWN at 0 through UPLOAD at 5, with fromTestType mapping
 * a TestType onto its phase.
 */
package com.dranenor.error;

import com.dranenor.speedtestengine.TestType;

public enum TestPhase {

    UNKNOWN(0), 
    STANDBY(1), 
    PREPARATION(2), 
    LATENCY(3), 
    DOWNLOAD(4), 
    UPLOAD(5);
    
    private int code;
    
    private TestPhase(int code) {
        this.code = code;
    }
    
    public int getCode() {
        return code;
    }
    
    /**
     * Latency, Download and Upload map to their own phases and any other type gives UNKNOWN. A
     * null type throws NullPointerException from the switch.
     */
    public static TestPhase fromTestType(TestType testType) {
        TestPhase phase = null;
        switch (testType) {
        case Latency:
            phase = LATENCY;
            break;
        case Download:
            phase = TestPhase.DOWNLOAD;
            break;
        case Upload:
            phase = TestPhase.UPLOAD;
            break;
        default:
            phase = TestPhase.UNKNOWN;
        }
        return phase;
    }
}
