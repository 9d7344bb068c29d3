/*
 * Mutable set of route preferences. By default it does not force the shortest route or
 * accessibility, and stairs, elevators and escalators are all allowed. Each flag is read and
 * changed independently through its getter and setter.
 */
package com.calvitia.ui.models.beans.map;

public class RouteOptions {
    private boolean shortestRoute = false;
    private boolean accessibilityRequired = false;
    private boolean allowStairs = true;
    private boolean allowElevators = true;
    private boolean allowEscalators = true;

    public boolean isShortestRoute() {
        return shortestRoute;
    }

    public void setShortestRoute(boolean shortestRoute) {
        this.shortestRoute = shortestRoute;
    }

    public boolean isAccessibilityRequired() {
        return accessibilityRequired;
    }

    public void setAccessibilityRequired(boolean accessibilityRequired) {
        this.accessibilityRequired = accessibilityRequired;
    }

    public boolean isAllowStairs() {
        return allowStairs;
    }

    public void setAllowStairs(boolean allowStairs) {
        this.allowStairs = allowStairs;
    }

    public boolean isAllowElevators() {
        return allowElevators;
    }

    public void setAllowElevators(boolean allowElevators) {
        this.allowElevators = allowElevators;
    }

    public boolean isAllowEscalators() {
        return allowEscalators;
    }

    public void setAllowEscalators(boolean allowEscalators) {
        this.allowEscalators = allowEscalators;
    }
}
