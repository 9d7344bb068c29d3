/* Stands in for the native positioning core's turn-by-turn tracking (the maker's native library is not available):
   follows the reported positions along the navigated route and raises the routing status events. */
package com.calvitia.corepositioning.engine;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.positioning.coreObjects.DistanceTime;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteNode;
import com.calvitia.positioning.coreObjects.RouteSegment;
import com.calvitia.positioning.coreObjects.RouteUserProgress;
import com.calvitia.positioning.coreObjects.RoutingStatusCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

final class Navigator {
    /** Farther than this from the route, the user has left it. */
    static final double OFF_ROUTE_METRES = 15;
    /** This close to a key point, the user has reached it. */
    static final double REACHED_METRES = 4;

    /** Hands an event to the routing status listeners. */
    private final Consumer<Consumer<RoutingStatusCallback>> events;
    /** Makes a new route from a position to the navigated route's destination, or null. */
    private final Function<Position, Route> recalculate;

    private Route route;
    /** The route's points in order, with their segment and distance along the route. */
    private final List<MercatorZone> points = new ArrayList<>();
    private final List<Integer> pointSegments = new ArrayList<>();
    private final List<Double> along = new ArrayList<>();
    private final List<RouteNode> keys = new ArrayList<>();
    private final List<Double> keyAlong = new ArrayList<>();
    private int keyIndex, segmentIndex;

    Navigator(Consumer<Consumer<RoutingStatusCallback>> events, Function<Position, Route> recalculate) {
        this.events = events;
        this.recalculate = recalculate;
    }

    Route route() {
        return route;
    }

    RouteNode currentInstruction() {
        return route == null ? null : keys.get(keyIndex);
    }

    void start(Route route, Position position) {
        follow(route);
        events.accept(l -> l.onRoutingStatus(true, route));
        instruction();
        if (position != null) track(position, false);
    }

    void stop() {
        Route stopped = route;
        route = null;
        if (stopped != null) events.accept(l -> l.onRoutingStatus(false, stopped));
    }

    private void follow(Route route) {
        this.route = route;
        points.clear();
        pointSegments.clear();
        along.clear();
        keys.clear();
        keyAlong.clear();
        keyIndex = 0;
        segmentIndex = -1;
        double metres = 0;
        for (int s = 0; s < route.getSegments().size(); s++) {
            RouteSegment segment = route.getSegments().get(s);
            int first = points.size();
            for (MercatorZone p : segment.getPath()) {
                if (!points.isEmpty()) {
                    MercatorZone q = points.get(points.size() - 1);
                    metres += WalkGraph.metres(q.getX(), q.getY(), p.getX(), p.getY());
                }
                points.add(p);
                pointSegments.add(s);
                along.add(metres);
            }
            for (RouteNode key : segment.getRouteKeyPoints()) {
                int at = first;
                while (at < points.size() - 1 && !points.get(at).equals(key.getLocation())) at++;
                keys.add(key);
                keyAlong.add(along.get(at));
                first = at;
            }
        }
    }

    private void instruction() {
        RouteNode current = keys.get(keyIndex), next = keyIndex + 1 < keys.size() ? keys.get(keyIndex + 1) : null;
        events.accept(l -> l.onRouteInstruction(current, next));
    }

    void onPosition(Position position) {
        track(position, true);
    }

    private void track(Position position, boolean mayRecalculate) {
        if (route == null) return;
        // the nearest point of the route on the position's floor
        double best = Double.MAX_VALUE, at = 0;
        int bestSegment = -1;
        for (int i = 0; i < points.size(); i++) {
            MercatorZone a = points.get(i);
            if (a.getBuildingId() != position.getBuildingId() || a.getFloorId() != position.getFloorId()) continue;
            boolean piece = i + 1 < points.size() && pointSegments.get(i + 1).equals(pointSegments.get(i));
            MercatorZone b = piece ? points.get(i + 1) : a;
            double dx = b.getX() - a.getX(), dy = b.getY() - a.getY(), length = dx * dx + dy * dy;
            double t = length == 0 ? 0 : Math.max(0, Math.min(1, ((position.getX() - a.getX()) * dx + (position.getY() - a.getY()) * dy) / length));
            double d = WalkGraph.metres(a.getX() + t * dx, a.getY() + t * dy, position.getX(), position.getY());
            if (d < best) {
                best = d;
                at = along.get(i) + t * (piece ? along.get(i + 1) - along.get(i) : 0);
                bestSegment = pointSegments.get(i);
            }
        }
        if (best > OFF_ROUTE_METRES) {
            if (!mayRecalculate) return;
            Route old = route;
            events.accept(l -> l.onRouteRecalculation(old));
            Route recalculated = recalculate.apply(position);
            if (recalculated != null) {
                start(recalculated, position);
            }
            return;
        }
        if (bestSegment > segmentIndex) {
            segmentIndex = bestSegment;
            List<RouteSegment> segments = route.getSegments();
            RouteSegment segment = segments.get(segmentIndex);
            events.accept(l -> l.onRouteSegmentReached(segment, segments, Collections.emptyList()));
        }
        int key = keyIndex;
        while (key + 1 < keys.size() && keyAlong.get(key) <= at + REACHED_METRES) key++;
        if (key != keyIndex) {
            keyIndex = key;
            instruction();
        }
        double toKey = Math.max(0, keyAlong.get(keyIndex) - at), toEnd = toKey;
        DistanceTime keyLeg = keys.get(keyIndex).requestEstimate();
        double keyMinutes = keyLeg.getDistanceMeters() > 0 ? keyLeg.getTimeMinutes() * Math.min(1, toKey / keyLeg.getDistanceMeters()) : 0;
        double endMinutes = keyMinutes;
        for (int k = keyIndex + 1; k < keys.size(); k++) {
            toEnd += keys.get(k).requestEstimate().getDistanceMeters();
            endMinutes += keys.get(k).requestEstimate().getTimeMinutes();
        }
        RouteUserProgress progress = new RouteUserProgress(new DistanceTime(toKey, keyMinutes), new DistanceTime(toEnd, endMinutes));
        events.accept(l -> l.onUserProgressAlongRoute(progress));
        if (keyIndex == keys.size() - 1 && toKey <= REACHED_METRES) {
            Route reached = route;
            route = null;
            events.accept(l -> l.onDestinationReached(reached.getDestination()));
        }
    }
}
