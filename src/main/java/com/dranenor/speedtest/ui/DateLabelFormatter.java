package com.dranenor.speedtest.ui;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Provides a String representation of a <code>Date</code> intended for the user.
 *
 * In the US locale, a date from the current calendar year is formatted with the month
 * name and the day. All other dates use the system's default date format.
 *
 */
public class DateLabelFormatter {
    /**
     * format changes this shared calendar, so one instance must not be used from several threads
     * at once.
     */
    private final Calendar calendar = Calendar.getInstance();
    private final int currentYear;
    private final DateFormat shortDateFormat;
    private final DateFormat defaultFormat;

    public DateLabelFormatter(Context context) {
        defaultFormat = android.text.format.DateFormat.getDateFormat(context);
        // Both locales must match exactly, so a locale such as en_GB keeps the default format for
        // all dates.
        if (Locale.US.equals(Locale.getDefault())) {
            // Only use this format in the US locale.
            shortDateFormat = new SimpleDateFormat("MMM dd", Locale.US);
        } else {
            shortDateFormat = defaultFormat;
        }
        // The year is fixed at construction. An instance kept past the new year still treats the
        // old year as the current one.
        currentYear = calendar.get(Calendar.YEAR);
    }

    public String format(Date date) {
        calendar.setTime(date);
        final int year = calendar.get(Calendar.YEAR);
        // For a US device, a date in the current year prints as something like "Mar 05". Any other
        // date uses the system short date format.
        DateFormat df = currentYear == year ? shortDateFormat : defaultFormat;
        return df.format(date);
    }

}
