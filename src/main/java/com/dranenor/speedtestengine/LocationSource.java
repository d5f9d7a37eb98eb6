/*
 * Origin of a GeoFix, which codes IP as 0 and GPS as 1.
 */
package com.dranenor.speedtestengine;

public enum LocationSource {
    Unknown,
    IP,
    GPS
}
