/*
 * An immutable pair of a walking distance in metres and its time in minutes, used as the estimate
 * of routes, key points and user progress.
 */
package com.calvitia.positioning.coreObjects;

/**
 * A walking distance and the time it takes.
 */
public class DistanceTime {
    private final double distanceMeters;
    private final double timeMinutes;

    public DistanceTime(double distanceMeters, double timeMinutes) {
        this.distanceMeters = distanceMeters;
        this.timeMinutes = timeMinutes;
    }

    public double getDistanceMeters() {
        return distanceMeters;
    }

    public double getTimeMinutes() {
        return timeMinutes;
    }
}
