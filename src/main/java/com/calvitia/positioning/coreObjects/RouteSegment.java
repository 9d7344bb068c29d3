/*
 * Holds one floor's piece of a route: its ids, the floor label, the walked path and the key points
 * on it. The key-point estimates can be read as an ordered map by node id, or one node at a time.
 * Equality covers the ids, the path and the key points, while the hash leaves out the key points
 * and the label.
 */
package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The piece of a route on one floor of one building.
 */
public class RouteSegment {
    private final int propertyId;
    private final int buildingId;
    private final int floorId;
    /** The floor's name as shown to the user. */
    private final String floorNumber;
    /** The walked line, in order. */
    private final List<MercatorZone> path;
    private final List<RouteNode> routeKeyPoints;

    public RouteSegment(int propertyId, int buildingId, int floorId, String floorNumber, List<MercatorZone> path, List<RouteNode> routeKeyPoints) {
        this.propertyId = propertyId;
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.floorNumber = floorNumber;
        this.path = path;
        this.routeKeyPoints = routeKeyPoints;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public int getFloorId() {
        return floorId;
    }

    public String getFloorNumber() {
        return floorNumber;
    }

    public List<MercatorZone> getPath() {
        return path;
    }

    public List<RouteNode> getRouteKeyPoints() {
        return routeKeyPoints;
    }

    /** The way to each key point from the one before, by node id, in route order. */
    public Map<Integer, DistanceTime> getKeyPointDistanceTimes() {
        Map<Integer, DistanceTime> map = new LinkedHashMap<>();
        // Nodes without an estimate are skipped, so the map can hold fewer entries than there are
        // key points. With a repeated node id, the later estimate replaces the earlier one but
        // keeps the first one's position.
        for (RouteNode node : routeKeyPoints) {
            if (node.requestEstimate() != null) map.put(node.getNodeId(), node.requestEstimate());
        }
        return map;
    }

    public DistanceTime getDistanceTimeByKeyPointNodeId(int nodeId) {
        // Rebuilds the whole map on each call. An id with no estimate, or an id not on this
        // segment, gives null.
        return getKeyPointDistanceTimes().get(nodeId);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RouteSegment)) return false;
        RouteSegment s = (RouteSegment) o;
        return propertyId == s.propertyId && buildingId == s.buildingId && floorId == s.floorId
                && Objects.equals(path, s.path) && Objects.equals(routeKeyPoints, s.routeKeyPoints);
    }

    @Override
    public int hashCode() {
        // Leaving the key points out of the hash still makes equal segments hash alike, since
        // equal segments share the same ids and path.
        return Objects.hash(propertyId, buildingId, floorId, path);
    }
}
