/*
 * Checks TimebarHelper's open and closed states and texts for a property whose time zone is nine
 * or more hours from the device's, with all hours built around the current time in that zone.
 * Three cases are traced: a window around now, one that starts an hour later, and hours set only
 * for the next day.
 */
package com.calvitia.ui.map.selected_entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.calvitia.positioning.coreObjects.Hours;
import com.calvitia.ui.models.property.TimeBar;
import com.calvitia.ui.utils.common.UiUtil;
import com.calvitia.ui.utils.ui.CommonDateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimebarHelperTest {

    @Test
    public void todaysHoursAreTakenInThePropertysTimeZone() {
        // Nine hours or more away from the device's zone, so the device's clock would give other answers.
        TimeZone property = TimeZone.getTimeZone(TimeZone.getDefault().getRawOffset() >= 0 ? "GMT-09:00" : "GMT+09:00");
        // Now in the property's zone: 14:05 gives 845 minutes below, and the weekday is a Calendar
        // day from 1 to 7.
        Calendar now = Calendar.getInstance(property);
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int today = now.get(Calendar.DAY_OF_WEEK);
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        TimebarHelper helper = new TimebarHelper(resources, property);

        Hours current = new Hours(today, minutes - 30, minutes + 30);
        TimeBar open = helper.createTimeBarWithResources(current, null);
        assertTrue(open.isOpen());
        // The next weekday: Saturday 7 wraps to Sunday 1, so this entry never matches today.
        Hours otherDay = new Hours(today % 7 + 1, 0, 24 * 60);
        // Only today's entry shows after the status, though the other day's entry comes first in
        // the list.
        assertEquals("Open until " + CommonDateUtils.getTimeOfDay(minutes + 30) + " · "
                        + CommonDateUtils.getTimeOfDay(minutes - 30) + " – " + CommonDateUtils.getTimeOfDay(minutes + 30),
                UiUtil.getProcessingHours(open, resources, Arrays.asList(otherDay, current)).toString());

        TimeBar later = helper.createTimeBarWithResources(new Hours(today, minutes + 60, minutes + 120), null);
        assertFalse(later.isOpen());
        assertEquals("Closed, opens at " + CommonDateUtils.getTimeOfDay(minutes + 60), later.getStatus());
        assertEquals("Closed", helper.createTimeBarWithResources(otherDay, null).getStatus());
    }
}
