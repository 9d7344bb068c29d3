/*
 * Scales dp by the display density, or px by its inverse, and rounds to the nearest whole pixel.
 */
package com.calvitia.ui.utils;

import android.content.Context;

/**
 * Converts between density-independent pixels and screen pixels.
 */
public class UnitsConverter {

    public static int dpToPx(float dp, Context context) {
        // At density 1.5, 10 dp gives 15 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(float px, Context context) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
