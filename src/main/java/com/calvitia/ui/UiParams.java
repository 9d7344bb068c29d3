/*
 * Holds static flags and a default distance unit that the map UI screens read. update copies four
 * CustomParams fields; enableTagUI, enableItinerary and enableCalvitiaLogos are not touched by it
 * and keep their defaults unless set elsewhere.
 */
package com.calvitia.ui;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The map UI's flags for the screens, taken from the {@link CustomParams} at setup.
 */
public class UiParams {
    public static final AtomicBoolean enableTagUI = new AtomicBoolean(true);
    public static final AtomicBoolean enableItinerary = new AtomicBoolean(true);
    public static boolean enableCalvitiaLogos = false;
    public static boolean enablePropertyListSelection = false;
    public static boolean enableMapOverlayFeature = false;
    public static boolean enableFilterPropertyByLocale = false;
    public static int defaultDistanceUnit = 0;

    /**
     * Package-private, so only code in com.calvitia.ui can call it.
     */
    static void update(CustomParams params) {
        enablePropertyListSelection = params.enablePropertyListSelection;
        enableMapOverlayFeature = params.enableMapOverlayFeature;
        enableFilterPropertyByLocale = params.enableFilterPropertyByLocale;
        defaultDistanceUnit = params.defaultDistanceUnit;
    }
}
