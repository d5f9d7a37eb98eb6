package com.dranenor.speedtestengine;

/**
 * Binds the ordinals of BandwidthUnit to switch case indices.
 */
class BandwidthUnitSwitchMap {
    /** Field mapping the enum ordinals to the switch case indices */
    static final int[] $SwitchMap$com$dranenor$speedtestengine$BandwidthUnit;

    static {
        // Sized from values() when the class loads, so every ordinal present at run time has a
        // slot.
        $SwitchMap$com$dranenor$speedtestengine$BandwidthUnit = new int[BandwidthUnit.values().length];

        // Each slot is guarded on its own. A constant missing at run time leaves its slot 0, which
        // matches no case, instead of failing class initialization.
        try {
            $SwitchMap$com$dranenor$speedtestengine$BandwidthUnit[BandwidthUnit.kbps.ordinal()] = 1;
        } catch(NoSuchFieldError error) {
            // left blank to handle NoSuchFieldError
        }

        try {
            $SwitchMap$com$dranenor$speedtestengine$BandwidthUnit[BandwidthUnit.Mbps.ordinal()] = 2;
        } catch(NoSuchFieldError error) {
            // left blank to handle NoSuchFieldError
        }

        try {
            $SwitchMap$com$dranenor$speedtestengine$BandwidthUnit[BandwidthUnit.kBps.ordinal()] = 3;
        } catch(NoSuchFieldError error) {
            // left blank to handle NoSuchFieldError
        }
    }
}
