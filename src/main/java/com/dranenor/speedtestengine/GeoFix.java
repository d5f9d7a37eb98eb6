/*
 * Holds one location fix: coordinates, where they came from, and when the object was created.
 * setSource and getSourceId convert the source to and from an integer code, so the two methods
 * must stay in step.
 */
package com.dranenor.speedtestengine;

import java.util.Date;

public class GeoFix {
    protected LocationSource source = LocationSource.Unknown;
    /**
     * Both coordinates stay at -1 until a constructor or caller sets them.
     */
    protected double latitude = -1;
    protected double longitude = -1;
    protected Date time = null;

    public GeoFix() {
        time = new Date();
    }

    public GeoFix(LocationSource src, double lat, double lon) {
        source = src;
        latitude = lat;
        longitude = lon;
        time = new Date();
    }

    public void setSource(int id) {
        switch (id) {
            case 0:
                source = LocationSource.IP;
                break;
            case 1:
                source = LocationSource.GPS;
                break;
            default:
                source = LocationSource.Unknown;
        }
    }

    /**
     * Inverse of setSource: IP gives 0, GPS gives 1, and anything else gives -1.
     */
    protected static int sourceToId(LocationSource source) {
        switch (source) {
            default:
                return -1;
            case IP:
                return 0;
            case GPS:
                return 1;
        }
    }

    public int getSourceId() {
        return sourceToId(source);
    }
}
