package com.calvitia.ui.models.property;

/**
 * A place's opening state now, in its property's time zone: open or closed, the status text to
 * show, and the property's current day of the week, whose shifts the hours text lists.
 */
public class TimeBar {
    private final boolean open;
    private final String status;
    private final int dayOfWeek;

    public TimeBar(boolean open, String status, int dayOfWeek) {
        this.open = open;
        this.status = status;
        this.dayOfWeek = dayOfWeek;
    }

    public boolean isOpen() {
        return open;
    }

    public String getStatus() {
        return status;
    }

    /**
     * A {@link java.util.Calendar#DAY_OF_WEEK} value.
     */
    public int getDayOfWeek() {
        return dayOfWeek;
    }
}
