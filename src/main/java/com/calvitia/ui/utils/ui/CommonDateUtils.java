package com.calvitia.ui.utils.ui;

import androidx.annotation.Nullable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time texts shown to the user, in the device's language.
 */
public class CommonDateUtils {
    private static final String DATE_PATTERN = "MMM d, yyyy";

    /**
     * For example "Mar 5, 2026"; null for a null date.
     */
    @Nullable
    public static String getDateInPattern(@Nullable Date date) {
        return date == null ? null : new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(date);
    }

    /**
     * Formats minutes after midnight as a short time of day, for example 1290 as "9:30 PM".
     * Times past midnight (more than 24 hours of minutes) wrap to the next day's clock.
     */
    public static String getTimeOfDay(int minutesAfterMidnight) {
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date((minutesAfterMidnight % (24 * 60)) * 60_000L));
    }
}
