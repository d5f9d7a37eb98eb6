package com.dranenor.speedtestengine;

/**
 * Units in which a bandwidth value can be expressed.
 */
public enum BandwidthUnit {
    kbps,
    Mbps,
    kBps;

    /**
     * Inverse of getCode; any index other than 1 or 2, negatives included, gives kbps.
     */
    public static BandwidthUnit fromIndex(int index) {
        BandwidthUnit bUnit = kbps;

        switch(index) {
            case 0:
                bUnit = kbps;
                break;
            case 1:
                bUnit = Mbps;
                break;
            case 2:
                bUnit = kBps;
                break;
            default:
                bUnit = kbps;
                break;
        }

        return bUnit;
    }

    /**
     * Codes are fixed in the switch rather than taken from ordinal(), so reordering the constants
     * leaves stored codes valid.
     */
    public int getCode() {
        switch(this) {
            case Mbps:
                return 1;
            case kBps:
                return 2;
            default:
                return 0;
        }
    }
    /**
     * Converts from the raw bytes per second value to the value based on the currently
     * set bandwidth unit.
     *
     * @param bytesPerSecond bytes per second
     * @return the value converted to this unit
     */
    public float convert(long bytesPerSecond) {
        // Decimal units throughout. Example: 1,250,000 bytes/s gives 10 Mbps, 10,000 kbps or 1,250
        // kBps. Float holds 24 mantissa bits, so very large inputs lose precision.
        switch(this) {
            case Mbps:
                return ((float) bytesPerSecond) * 8.0f / 1000.0f / 1000.0f;
            case kbps:
                return ((float) bytesPerSecond) * 8.0f / 1000.0f;
            case kBps:
                return ((float) bytesPerSecond) / 1000.0f;
            default:
                return 0.0f;
        }
    }
}
