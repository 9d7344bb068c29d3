package com.calvitia.positioning;

import android.content.Context;

/**
 * What the SDK is set up to do, from the app's settings.
 */
public class SdkPermissionsWrapper {
    private static volatile SdkPermissionsWrapper instance;
    private final boolean positioning;

    private SdkPermissionsWrapper(Context context) {
        positioning = context.getResources().getBoolean(R.bool.positioning_enabled);
    }

    public static SdkPermissionsWrapper getInstance(Context context) {
        if (instance == null) {
            synchronized (SdkPermissionsWrapper.class) {
                if (instance == null) instance = new SdkPermissionsWrapper(context.getApplicationContext());
            }
        }
        return instance;
    }

    /** The instance made by {@link #getInstance(Context)}, which must have run before. */
    public static SdkPermissionsWrapper getInstance() {
        if (instance == null) throw new IllegalStateException("SdkPermissionsWrapper.getInstance(Context) was not called");
        return instance;
    }

    /** Whether positions are passed on to the app. */
    public boolean isPositioning() {
        return positioning;
    }
}
