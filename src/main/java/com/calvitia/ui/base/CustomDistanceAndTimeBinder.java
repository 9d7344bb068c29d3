package com.calvitia.ui.base;

import android.widget.TextView;

import com.calvitia.ui.R;
import com.calvitia.ui.utils.common.Settings;

/**
 * Shows a distance in the user's unit and a duration in whole minutes.
 */
public class CustomDistanceAndTimeBinder {

    public static void loadDistance(TextView textView, float meters) {
        textView.setText(Settings.DistanceUnits.getDistanceString(textView.getContext(), meters));
    }

    /** Rounded to the minute; under half a minute reads "< 1 min". */
    public static void loadTime(TextView textView, double minutes) {
        long rounded = Math.round(minutes);
        textView.setText(rounded > 0 ? textView.getContext().getString(R.string._min, rounded)
                : textView.getContext().getString(R.string.less_than_x_min, 1));
    }
}
