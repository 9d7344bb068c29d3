/*
 * An immutable routing request built through its Builder, made of a start waypoint, ordered
 * destinations and options. build copies the builder's destination list, so destinations added to
 * the builder afterwards do not change requests already built.
 */
package com.calvitia.positioning.coreObjects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A request for routes from a start (the user's position when none is given) through the
 * destinations.
 */
public class RouteRequest {
    private final Waypoint startWaypoint;
    private final List<Waypoint> destinationWaypoints;
    private final RouteOptions routeOptions;

    private RouteRequest(Builder builder) {
        startWaypoint = builder.startWaypoint;
        // Wrapping a copy keeps the destinations in the order they were added and makes the
        // returned list throw on modification.
        destinationWaypoints = Collections.unmodifiableList(new ArrayList<>(builder.destinationWaypoints));
        // The options object is shared rather than copied, so changing it after build also changes
        // this request's options.
        routeOptions = builder.routeOptions;
    }

    /** The start, or null to start at the user's position. */
    public Waypoint getStartWaypoint() {
        return startWaypoint;
    }

    public List<Waypoint> getDestinationWaypoints() {
        return destinationWaypoints;
    }

    public RouteOptions getRouteOptions() {
        return routeOptions;
    }

    public static class Builder {
        private Waypoint startWaypoint;
        private final List<Waypoint> destinationWaypoints = new ArrayList<>();
        /**
         * Defaults to a new RouteOptions, so a builder that never sets options gets the default
         * flags.
         */
        private RouteOptions routeOptions = new RouteOptions();

        public Builder setRouteOptions(RouteOptions routeOptions) {
            this.routeOptions = routeOptions;
            return this;
        }

        public Builder setStartWaypoint(Waypoint startWaypoint) {
            this.startWaypoint = startWaypoint;
            return this;
        }

        public Builder addDestinationWaypoint(Waypoint destination) {
            destinationWaypoints.add(destination);
            return this;
        }

        public RouteRequest build() {
            return new RouteRequest(this);
        }
    }
}
