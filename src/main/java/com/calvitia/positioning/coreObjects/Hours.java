package com.calvitia.positioning.coreObjects;

import java.util.Calendar;

/**
 * One opening shift on one day of the week, in the property's local time. A close time past
 * midnight is given as more than 24 * 60 minutes.
 */
public class Hours {
    /** A {@link Calendar#DAY_OF_WEEK} value (Calendar.SUNDAY .. Calendar.SATURDAY). */
    private int dayOfWeek;
    /** Minutes after midnight. */
    private int openTime;
    private int closeTime;

    public Hours(int dayOfWeek, int openTime, int closeTime) {
        this.dayOfWeek = dayOfWeek;
        this.openTime = openTime;
        this.closeTime = closeTime;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public int getOpenTime() {
        return openTime;
    }

    public int getCloseTime() {
        return closeTime;
    }

    /** Whether this shift is on the calendar's day (in the calendar's time zone). */
    public boolean isDayOfWeekMatch(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_WEEK) == dayOfWeek;
    }
}
