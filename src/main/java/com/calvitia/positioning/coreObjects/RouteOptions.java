/*
 * A mutable set of route-finding flags held by a RouteRequest. Route optimisation, starting from
 * the current location, accessibility and emergency mode all default to off. The two-argument
 * constructor sets only the current-location and accessibility flags and leaves the rest at their
 * field defaults.
 */
package com.calvitia.positioning.coreObjects;

/**
 * How a route is to be found.
 */
public class RouteOptions {
    /** Visit the destinations in the order that makes the route shortest. */
    private boolean optimizeRoute;
    private boolean fromCurrentLocation;
    /** Change levels by elevator or ramp only. */
    private boolean accessibility;
    /**
     * These three default to true, so a plain new RouteOptions() allows elevators, escalators and
     * stairs until a setter turns one off.
     */
    private boolean includeElevators = true;
    private boolean includeEscalators = true;
    private boolean includeStairs = true;
    private boolean emergency;

    public RouteOptions() {
    }

    public RouteOptions(boolean fromCurrentLocation, boolean accessibility) {
        this.fromCurrentLocation = fromCurrentLocation;
        this.accessibility = accessibility;
    }

    public boolean isOptimizeRoute() {
        return optimizeRoute;
    }

    public void setOptimizeRoute(boolean optimizeRoute) {
        this.optimizeRoute = optimizeRoute;
    }

    public boolean getFromCurrentLocation() {
        return fromCurrentLocation;
    }

    public void setFromCurrentLocation(boolean fromCurrentLocation) {
        this.fromCurrentLocation = fromCurrentLocation;
    }

    public boolean isAccessibility() {
        return accessibility;
    }

    public void setAccessibility(boolean accessibility) {
        this.accessibility = accessibility;
    }

    public boolean isIncludeElevators() {
        return includeElevators;
    }

    public void setIncludeElevators(boolean includeElevators) {
        this.includeElevators = includeElevators;
    }

    public boolean isIncludeEscalators() {
        return includeEscalators;
    }

    public void setIncludeEscalators(boolean includeEscalators) {
        this.includeEscalators = includeEscalators;
    }

    public boolean isIncludeStairs() {
        return includeStairs;
    }

    public void setIncludeStairs(boolean includeStairs) {
        this.includeStairs = includeStairs;
    }

    public boolean isEmergency() {
        return emergency;
    }

    public void setEmergency(boolean emergency) {
        this.emergency = emergency;
    }
}
