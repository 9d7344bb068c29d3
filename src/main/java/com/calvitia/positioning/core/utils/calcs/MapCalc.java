/*
 * Converts between latitude/longitude in degrees and spherical mercator metres. toLatitude inverts
 * the y formula of toMercator, so latitude 0 maps to y 0 and back.
 */
package com.calvitia.positioning.core.utils.calcs;

import com.calvitia.corepositioning.cppObjects.swig.Mercator;

/**
 * Spherical web-mercator (EPSG:3857) conversions, in metres.
 */
public class MapCalc {
    public static final double EARTH_RADIUS = 6378137.0;

    public static Mercator toMercator(double latitude, double longitude) {
        double x = EARTH_RADIUS * Math.toRadians(longitude);
        double y = EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
        return new Mercator(x, y);
    }

    /** Latitude in degrees of a mercator y. */
    public static double toLatitude(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp(y / EARTH_RADIUS)) - Math.PI / 2);
    }
}
