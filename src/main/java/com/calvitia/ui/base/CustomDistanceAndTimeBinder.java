package com.calvitia.ui.base;

import android.widget.TextView;

import androidx.databinding.BindingAdapter;

import com.calvitia.ui.R;
import com.calvitia.ui.utils.common.Settings;

/**
 * Distances in the user's unit and walking times in whole minutes, for the routing screens.
 */
public class CustomDistanceAndTimeBinder {

    @BindingAdapter("distance")
    public static void loadDistance(TextView view, float meters) {
        view.setText(Settings.DistanceUnits.getDistanceString(view.getContext(), meters));
    }

    /** "N min", or "< 1 min" below half a minute. */
    @BindingAdapter("time")
    public static void loadTime(TextView view, double minutes) {
        long rounded = Math.round(minutes);
        view.setText(rounded > 0 ? view.getContext().getString(R.string._min, rounded)
                : view.getContext().getString(R.string.less_than_x_min, 1));
    }
}
