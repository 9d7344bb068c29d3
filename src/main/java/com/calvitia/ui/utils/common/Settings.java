package com.calvitia.ui.utils.common;

import android.content.Context;

import com.calvitia.ui.UiParams;
import com.calvitia.ui.managers.PreferenceManager;
import com.calvitia.ui.utils.DistanceStringHelper;

import java.util.Locale;

/**
 * The user's settings as the screens read them.
 */
public class Settings {
    public static final int DISTANCE_UNIT_METRIC = 1;
    public static final int DISTANCE_UNIT_IMPERIAL = 2;

    /**
     * @return 1 (metric) or 2 (imperial): the stored choice, else the app's default, else the
     * unit of the device's country
     */
    public static int getDistanceUnit(Context context) {
        int unit = PreferenceManager.getInstance(context).getDistancePreference();
        if (unit == 0) {
            unit = UiParams.defaultDistanceUnit;
        }
        if (unit == 0) {
            String country = Locale.getDefault().getCountry();
            unit = "US".equals(country) || "LR".equals(country) || "MM".equals(country)
                    ? DISTANCE_UNIT_IMPERIAL : DISTANCE_UNIT_METRIC;
        }
        return unit;
    }

    public static class DistanceUnits {
        /** The distance in the user's unit, e.g. "120 m" or "390 ft"; "" below the smallest unit. */
        public static String getDistanceString(Context context, double meters) {
            DistanceStringHelper.Distance distance = getDistanceUnit(context) == DISTANCE_UNIT_IMPERIAL
                    ? DistanceStringHelper.getRoundedImperialDistanceString(meters)
                    : DistanceStringHelper.getRoundedMetricDistanceString(meters);
            return distance == null ? "" : distance.getValue() + " " + distance.getUnit();
        }
    }
}
