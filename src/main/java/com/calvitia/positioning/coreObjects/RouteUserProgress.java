/*
 * An immutable snapshot of how far the navigating user still has to walk, both to the next key
 * point and to the end of the route, each given as a distance and a time.
 */
package com.calvitia.positioning.coreObjects;

/**
 * How far the user still has to go while navigating.
 */
public class RouteUserProgress {
    private final DistanceTime distanceTimeToNextKeyPoint;
    private final DistanceTime distanceTimeToEndOfRoute;

    public RouteUserProgress(DistanceTime distanceTimeToNextKeyPoint, DistanceTime distanceTimeToEndOfRoute) {
        this.distanceTimeToNextKeyPoint = distanceTimeToNextKeyPoint;
        this.distanceTimeToEndOfRoute = distanceTimeToEndOfRoute;
    }

    public DistanceTime getDistanceTimeToNextKeyPoint() {
        return distanceTimeToNextKeyPoint;
    }

    public DistanceTime getDistanceTimeToEndOfRoute() {
        return distanceTimeToEndOfRoute;
    }
}
