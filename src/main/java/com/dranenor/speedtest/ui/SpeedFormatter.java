/*
 * Converts a bits-per-second value into a formatted number for one of three units, kbps, kBps or
 * Mbps, and supplies the matching unit label. Number patterns and labels are all read from string
 * resources in the constructor and kept for the formatter's lifetime. Each unit has its own
 * precision: kbps uses the whole-number pattern, kBps the tenths one and Mbps the hundredths one.
 */
package com.dranenor.speedtest.ui;

import android.content.res.Resources;

import com.dranenor.speedtestengine.BandwidthUnit;
import com.yuelong.wangsuceshi.R;

import java.text.DecimalFormat;

/**
 * Provides labels and numeric formatting of speeds
 */
public class SpeedFormatter {

    /**
     * Shared by every formatSpeed call; DecimalFormat is not synchronized, so one formatter should
     * not be used from several threads at once.
     */
    private final DecimalFormat wholeNumberFormat;
    private final DecimalFormat tenthsFormat;
    private final DecimalFormat hundredthsFormat;

    private final String kbpsLabel;
    private final String kBpsLabel;
    private final String mbpsLabel;

    public SpeedFormatter(Resources resources) {
        wholeNumberFormat = new DecimalFormat(resources.getString(R.string.format_decimal_places_none));
        tenthsFormat = new DecimalFormat(resources.getString(R.string.format_decimal_places_tens));
        hundredthsFormat = new DecimalFormat(resources.getString(R.string.format_decimal_places_hundreds));
        kbpsLabel = resources.getString(R.string.kilo_bits_per_second_abbreviation);
        kBpsLabel = resources.getString(R.string.kilo_bytes_per_second_abbreviation);
        mbpsLabel = resources.getString(R.string.mega_bits_per_second_abbreviation);
    }

    /**
     * Units outside the three cases get an empty label, while formatSpeed gives null for them; a
     * null argument throws NullPointerException at the switch.
     */
    public String getUnitLabel(BandwidthUnit units) {
        final String unitLabel;

        switch (units) {
            case kbps:
                unitLabel = kbpsLabel;
                break;
            case Mbps:
                unitLabel = mbpsLabel;
                break;
            case kBps:
                unitLabel = kBpsLabel;
                break;
            default:
                unitLabel = "";
        }

        return unitLabel;
    }

    /**
     * Formats a bandwidth given in bits per second as a number in the given units.
     * Returns null for units without a format.
     *
     * @param units bandwidth units for the returned value
     */
    public String formatSpeed(long bitsPerSecond, BandwidthUnit units) {

        final String formatted;

        // Convert bitsPerSecond to the given units
        float converted = units.convert(bitsPerSecond);

        // A null units argument fails with NullPointerException even earlier, at units.convert,
        // before this switch is reached.
        switch (units) {
            case kbps:
                formatted = wholeNumberFormat.format(converted);
                break;
            case kBps:
                formatted = tenthsFormat.format(converted);
                break;
            case Mbps:
                formatted = hundredthsFormat.format(converted);
                break;
            default:
                formatted = null;
        }

        return formatted;
    }
}
