package com.calvitia.ui.map.selected_entity;

import android.content.res.Resources;

import androidx.annotation.Nullable;

import com.calvitia.positioning.coreObjects.Hours;
import com.calvitia.ui.R;
import com.calvitia.ui.models.property.TimeBar;
import com.calvitia.ui.utils.ui.CommonDateUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Builds the time bar of a place from today's shifts, with the time of day taken in the
 * property's time zone.
 */
public class TimebarHelper {
    private final Resources resources;
    private final TimeZone timeZone;

    public TimebarHelper(Resources resources, TimeZone timeZone) {
        this.resources = resources;
        this.timeZone = timeZone;
    }

    /**
     * Open while now lies in one of the shifts; closed otherwise, with the next opening when a
     * later shift is left today. A shift that is not on the property's current day is ignored.
     *
     * @return null when neither shift is given
     */
    @Nullable
    public TimeBar createTimeBarWithResources(@Nullable Hours currentShift, @Nullable Hours futureShift) {
        if (currentShift == null && futureShift == null) {
            return null;
        }
        Calendar now = Calendar.getInstance(timeZone);
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
        for (Hours shift : new Hours[]{currentShift, futureShift}) {
            if (shift == null || !shift.isDayOfWeekMatch(now)) {
                continue;
            }
            if (minutes < shift.getOpenTime()) {
                return new TimeBar(false, resources.getString(R.string.hours_closed_opens_at,
                        CommonDateUtils.getTimeOfDay(shift.getOpenTime())), dayOfWeek);
            }
            if (minutes < shift.getCloseTime()) {
                return new TimeBar(true, resources.getString(R.string.hours_open_until,
                        CommonDateUtils.getTimeOfDay(shift.getCloseTime())), dayOfWeek);
            }
        }
        return new TimeBar(false, resources.getString(R.string.hours_closed), dayOfWeek);
    }
}
