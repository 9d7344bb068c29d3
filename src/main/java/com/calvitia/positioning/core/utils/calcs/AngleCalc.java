package com.calvitia.positioning.core.utils.calcs;

/**
 * Angle arithmetic for headings given in degrees.
 */
public class AngleCalc {
    public static final double DEG_TO_RAD = Math.PI / 180.0;

    /**
     * The smallest absolute difference between two headings in degrees, in radians (0..PI), so
     * that comparing it with {@link #DEG_TO_RAD} tests for a one-degree change.
     */
    public static double angleDiff(float fromDegrees, float toDegrees) {
        double diff = Math.abs(toDegrees - fromDegrees) % 360.0;
        if (diff > 180.0) diff = 360.0 - diff;
        return diff * DEG_TO_RAD;
    }
}
