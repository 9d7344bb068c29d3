package com.calvitia.positioning.coreObjects;

import java.util.List;

/**
 * Events of a navigation along a route.
 */
public interface RoutingStatusCallback {
    /** Navigation started (true, with its route) or stopped (false). */
    void onRoutingStatus(boolean isRouting, Route route);

    void onRouteSegmentReached(RouteSegment segment, List<RouteSegment> orderedSegments, List<RouteSegment> nonRoutingSegments);

    void onRouteInstruction(RouteNode current, RouteNode next);

    void onUserProgressAlongRoute(RouteUserProgress progress);

    /** The user left the route; a new route follows through onRoutingStatus. */
    void onRouteRecalculation(Route route);

    void onDestinationReached(Waypoint destination);
}
