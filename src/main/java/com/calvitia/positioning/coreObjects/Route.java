/*
 * Holds one computed leg of a route: whether it succeeded, its start and destination, its
 * per-floor segments, the total estimate and any alert detour. The copy constructor gives the copy
 * its own segment and alert lists but shares their elements. Equality compares the ids, the flags,
 * the names and the segments, and leaves out the destination waypoint, the estimates and the
 * alerts.
 */
package com.calvitia.positioning.coreObjects;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The way from one stop to the next, split into one segment per floor.
 */
public class Route {
    private final int propertyId;
    private final boolean successful;
    private final boolean startAtUserLocation;
    private final String startName;
    private final String destinationName;
    private final Waypoint destination;
    private final List<RouteSegment> segments;
    private final DistanceTime estimate;
    /** Alerts whose closed areas the route goes around. */
    private final List<Integer> alertIds;
    /** The way as it would be without the detour, or null when there is none. */
    private final DistanceTime detourDistanceTime;

    public Route(int propertyId, boolean successful, boolean startAtUserLocation, String startName, Waypoint destination,
                 List<RouteSegment> segments, DistanceTime estimate, List<Integer> alertIds, DistanceTime detourDistanceTime) {
        this.propertyId = propertyId;
        this.successful = successful;
        this.startAtUserLocation = startAtUserLocation;
        // Normalised to "" so that equals can call startName.equals without a null check.
        this.startName = startName == null ? "" : startName;
        this.destination = destination;
        // Captured at construction, so equals and hashCode compare the name without going through
        // the waypoint. With no destination it is "".
        this.destinationName = destination == null ? "" : destination.getName();
        this.segments = segments;
        this.estimate = estimate;
        this.alertIds = alertIds;
        this.detourDistanceTime = detourDistanceTime;
    }

    public Route(Route other) {
        // The lists are fresh copies, so adding or removing segments or alert ids on the copy
        // leaves the original's lists unchanged.
        this(other.propertyId, other.successful, other.startAtUserLocation, other.startName, other.destination,
                new ArrayList<>(other.segments), other.estimate, new ArrayList<>(other.alertIds), other.detourDistanceTime);
    }

    public int getPropertyId() {
        return propertyId;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public boolean isStartAtUserLocation() {
        return startAtUserLocation;
    }

    public String getStartName() {
        return startName;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public Waypoint getDestination() {
        return destination;
    }

    public List<RouteSegment> getSegments() {
        return segments;
    }

    /** The first key point of the route, or null for an empty route. */
    public RouteNode getStartRouteNode() {
        // Skips segments that have no key points. For example, segments whose key points are []
        // and [A, B] give A, and a route whose segments all have none gives null.
        for (RouteSegment segment : segments) {
            if (!segment.getRouteKeyPoints().isEmpty()) return segment.getRouteKeyPoints().get(0);
        }
        return null;
    }

    /** The whole way. */
    public DistanceTime requestEstimate() {
        return estimate;
    }

    public boolean hasAlertDetour() {
        // True exactly when the route was built with a detour estimate.
        return detourDistanceTime != null;
    }

    public List<Integer> getAlertIds() {
        return alertIds;
    }

    public DistanceTime getDetourDistanceTime() {
        return detourDistanceTime;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Route)) return false;
        Route r = (Route) o;
        return propertyId == r.propertyId && successful == r.successful && startAtUserLocation == r.startAtUserLocation
                && startName.equals(r.startName) && destinationName.equals(r.destinationName) && Objects.equals(segments, r.segments);
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares, so equal routes always hash alike.
        return Objects.hash(propertyId, startName, destinationName, segments);
    }
}
