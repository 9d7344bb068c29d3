package com.calvitia.positioning.core.utils.common;

import android.app.Activity;
import android.content.Context;

/**
 * Process-wide parameters of the core, taken from the host activity at start.
 */
public class Params {
    private static volatile Context appContext;

    public static void initialize(Activity activity) {
        appContext = activity.getApplicationContext();
    }

    /** The application context given at {@link #initialize(Activity)}, or null before it. */
    public static Context getAppContext() {
        return appContext;
    }
}
