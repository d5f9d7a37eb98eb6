/*
 * Provider kinds with integer ids Unknown 0, Gps 1 and Ip 2, numbered differently from GeoFix
 * source codes.
 */
package com.dranenor.speedtestengine;

public enum LocationProvider {
    Unknown,
    Gps,
    Ip;

    public int getId() {
        switch (this) {
            default:
                return 0;
            case Gps:
                return 1;
            case Ip:
                return 2;
        }
    }
}
