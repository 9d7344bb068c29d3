/* Stands in for the native positioning core's wayfinding graph (the maker's native library is not available):
   the walkable graph of one property, read from its downloaded data package, and the shortest-path search over it. */
package com.calvitia.corepositioning.engine;

import com.calvitia.corepositioning.cppObjects.swig.IMercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.positioning.core.utils.calcs.MapCalc;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.coreObjects.RouteOptions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/** Nodes carry web-mercator x/y; edge lengths and costs are in true metres and walking seconds. */
final class WalkGraph {
    static final double WALK_SPEED = 1.2; // metres per second
    private static final double STAIRS_SECONDS_PER_FLOOR = 20, ESCALATOR_SECONDS_PER_FLOOR = 20;
    private static final double ELEVATOR_WAIT_SECONDS = 45, ELEVATOR_SECONDS_PER_FLOOR = 5;

    static final class Node {
        final int id, buildingId, floorId;
        final double x, y;
        final String type;
        final List<Edge> edges = new ArrayList<>();

        Node(int id, int buildingId, int floorId, double x, double y, String type) {
            this.id = id;
            this.buildingId = buildingId;
            this.floorId = floorId;
            this.x = x;
            this.y = y;
            this.type = type;
        }
    }

    static final class Edge {
        final Node to;
        /** null for a walk, else stairs, elevator, escalator or ramp. */
        final String type;

        Edge(Node to, String type) {
            this.to = to;
            this.type = type;
        }
    }

    /** An entity of the package: its node and where it is. */
    static final class Place {
        final int entityId;
        final Node node;
        final MercatorZone location;

        Place(int entityId, Node node, MercatorZone location) {
            this.entityId = entityId;
            this.node = node;
            this.location = location;
        }
    }

    final PropertyInfo property;
    final Map<Integer, Node> nodes = new HashMap<>();
    final Map<Integer, Place> places = new HashMap<>();

    /** @param dataPackage the property's package: its "graph" and "entities" are read */
    WalkGraph(PropertyInfo property, JsonObject dataPackage) {
        this.property = property;
        JsonObject graph = dataPackage.getAsJsonObject("graph");
        for (JsonElement e : graph.getAsJsonArray("nodes")) {
            JsonObject n = e.getAsJsonObject();
            com.calvitia.corepositioning.cppObjects.swig.Mercator m = MapCalc.toMercator(n.get("lat").getAsDouble(), n.get("lon").getAsDouble());
            Node node = new Node(n.get("nodeId").getAsInt(), n.get("buildingId").getAsInt(), n.get("floorId").getAsInt(),
                    m.getX(), m.getY(), string(n, "type"));
            nodes.put(node.id, node);
        }
        for (JsonElement e : graph.getAsJsonArray("edges")) {
            JsonObject edge = e.getAsJsonObject();
            Node a = nodes.get(edge.get("from").getAsInt()), b = nodes.get(edge.get("to").getAsInt());
            String type = string(edge, "type");
            a.edges.add(new Edge(b, type));
            b.edges.add(new Edge(a, type));
        }
        for (JsonElement e : dataPackage.getAsJsonArray("entities")) {
            JsonObject entity = e.getAsJsonObject();
            Node node = nodes.get(entity.get("nodeId").getAsInt());
            JsonObject location = entity.getAsJsonObject("location");
            com.calvitia.corepositioning.cppObjects.swig.Mercator m = MapCalc.toMercator(location.get("lat").getAsDouble(), location.get("lon").getAsDouble());
            int entityId = entity.get("entityId").getAsInt();
            places.put(entityId, new Place(entityId, node, new MercatorZone(property.getPropertyId(),
                    entity.get("buildingId").getAsInt(), entity.get("floorId").getAsInt(), m.getX(), m.getY())));
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    int propertyId() {
        return property.getPropertyId();
    }

    FloorInfo floor(int buildingId, int floorId) {
        BuildingInfo building = property.getBuildingInfos().get(buildingId);
        return building == null ? null : building.getFloorInfo(floorId);
    }

    int level(Node node) {
        FloorInfo floor = floor(node.buildingId, node.floorId);
        return floor == null ? 0 : floor.getLevel();
    }

    /** True metres between two web-mercator points (the mercator scale at their latitude). */
    static double metres(double x1, double y1, double x2, double y2) {
        return Math.hypot(x2 - x1, y2 - y1) * Math.cos(Math.toRadians(MapCalc.toLatitude((y1 + y2) / 2)));
    }

    static double metres(Node a, Node b) {
        return metres(a.x, a.y, b.x, b.y);
    }

    /** The node nearest to a spot on the same building and floor, within maxMetres; else null. */
    Node nearest(IMercatorZone spot, double maxMetres) {
        if (spot == null || spot.getPropertyId() != propertyId()) return null;
        Node best = null;
        double bestMetres = maxMetres;
        for (Node n : nodes.values()) {
            double d = metres(n.x, n.y, spot.getX(), spot.getY());
            if (n.buildingId == spot.getBuildingId() && n.floorId == spot.getFloorId() && d <= bestMetres) {
                best = n;
                bestMetres = d;
            }
        }
        return best;
    }

    static boolean isConnector(Edge edge) {
        return edge.type != null;
    }

    /** Whether the options let a route use this edge. */
    static boolean allowed(Edge edge, RouteOptions options) {
        if (edge.type == null) return true;
        switch (edge.type) {
            case "elevator":
                return options.isAccessibility() || options.isIncludeElevators();
            case "stairs":
                return !options.isAccessibility() && options.isIncludeStairs();
            case "escalator":
                return !options.isAccessibility() && options.isIncludeEscalators();
            default:
                return true;
        }
    }

    /** Walking seconds along an edge, level changes included. */
    double seconds(Node from, Edge edge) {
        double walk = metres(from, edge.to) / WALK_SPEED;
        if (edge.type == null) return walk;
        int floors = Math.abs(level(edge.to) - level(from));
        switch (edge.type) {
            case "elevator":
                return walk + ELEVATOR_WAIT_SECONDS + ELEVATOR_SECONDS_PER_FLOOR * floors;
            case "escalator":
                return walk + ESCALATOR_SECONDS_PER_FLOOR * floors;
            default:
                return walk + STAIRS_SECONDS_PER_FLOOR * floors;
        }
    }

    /** The edge from a to b, or null. */
    static Edge edge(Node a, Node b) {
        for (Edge e : a.edges) {
            if (e.to == b) return e;
        }
        return null;
    }

    /** Dijkstra from a set of sources over the edges the options allow. */
    final class Search {
        final Map<Node, Double> seconds = new HashMap<>(), metres = new HashMap<>();
        private final Map<Node, Node> previous = new HashMap<>();

        Search(Collection<Node> sources, RouteOptions options) {
            PriorityQueue<Object[]> queue = new PriorityQueue<>((a, b) -> Double.compare((double) a[1], (double) b[1]));
            for (Node s : sources) {
                seconds.put(s, 0.0);
                metres.put(s, 0.0);
                queue.add(new Object[]{s, 0.0});
            }
            while (!queue.isEmpty()) {
                Object[] head = queue.poll();
                Node node = (Node) head[0];
                double cost = (double) head[1];
                if (cost > seconds.get(node)) continue;
                for (Edge edge : node.edges) {
                    if (!allowed(edge, options)) continue;
                    double next = cost + WalkGraph.this.seconds(node, edge);
                    Double known = seconds.get(edge.to);
                    if (known == null || next < known) {
                        seconds.put(edge.to, next);
                        metres.put(edge.to, metres.get(node) + metres(node, edge.to));
                        previous.put(edge.to, node);
                        queue.add(new Object[]{edge.to, next});
                    }
                }
            }
        }

        /** The reachable target with the least cost, or null. */
        Node best(Collection<Node> targets) {
            Node best = null;
            for (Node t : targets) {
                if (seconds.containsKey(t) && (best == null || seconds.get(t) < seconds.get(best))) best = t;
            }
            return best;
        }

        /** The least cost to any of the targets, infinite when none is reachable. */
        double seconds(Collection<Node> targets) {
            Node best = best(targets);
            return best == null ? Double.POSITIVE_INFINITY : seconds.get(best);
        }

        List<Node> pathTo(Node target) {
            List<Node> path = new ArrayList<>();
            for (Node n = target; n != null; n = previous.get(n)) path.add(n);
            Collections.reverse(path);
            return path;
        }
    }
}
