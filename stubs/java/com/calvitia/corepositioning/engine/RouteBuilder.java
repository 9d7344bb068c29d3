/* Stands in for the native positioning core's route making (the maker's native library is not available):
   turns a path over the walk graph into a Route of per-floor segments with their key points. */
package com.calvitia.corepositioning.engine;

import com.calvitia.corepositioning.cppObjects.swig.InstructionType;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.DistanceTime;
import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteNode;
import com.calvitia.positioning.coreObjects.RouteSegment;
import com.calvitia.positioning.coreObjects.Waypoint;

import java.util.ArrayList;
import java.util.List;

final class RouteBuilder {
    /** Bearing changes below this many degrees are no turn. */
    private static final double TURN_DEGREES = 35;

    private final WalkGraph graph;
    private final List<RouteSegment> segments = new ArrayList<>();
    private List<MercatorZone> points;
    private List<RouteNode> keyPoints;
    private double metres, seconds, totalMetres, totalSeconds;

    private RouteBuilder(WalkGraph graph) {
        this.graph = graph;
    }

    /** One leg: the path's nodes in order, from the start to the destination. */
    static Route build(WalkGraph graph, List<WalkGraph.Node> path, boolean startAtUser, String startName, Waypoint destination) {
        RouteBuilder b = new RouteBuilder(graph);
        WalkGraph.Node first = path.get(0);
        b.openSegment(first);
        b.key(first, InstructionType.START, startName);
        for (int i = 1; i < path.size(); i++) {
            WalkGraph.Node from = path.get(i - 1), node = path.get(i);
            WalkGraph.Edge edge = WalkGraph.edge(from, node);
            double stepMetres = WalkGraph.metres(from, node), stepSeconds = graph.seconds(from, edge);
            if (WalkGraph.isConnector(edge)) {
                // one key point for a run of connector edges: it leads to the floor where the run ends
                int j = i;
                while (j + 1 < path.size() && WalkGraph.isConnector(WalkGraph.edge(path.get(j), path.get(j + 1)))) {
                    stepSeconds += graph.seconds(path.get(j), WalkGraph.edge(path.get(j), path.get(j + 1)));
                    j++;
                }
                WalkGraph.Node end = path.get(j);
                boolean up = graph.level(end) > graph.level(from);
                b.key(from, levelChange(edge.type, up), floorName(graph.floor(end.buildingId, end.floorId)));
                b.closeSegment(from);
                b.openSegment(end);
                b.metres += stepMetres;
                b.seconds += stepSeconds;
                i = j;
            } else if (node.buildingId != from.buildingId) {
                b.key(from, InstructionType.EXIT_BUILDING, b.buildingName(from.buildingId));
                b.closeSegment(from);
                b.openSegment(node);
                b.metres += stepMetres;
                b.seconds += stepSeconds;
                b.key(node, InstructionType.ENTER_BUILDING, b.buildingName(node.buildingId));
            } else {
                b.metres += stepMetres;
                b.seconds += stepSeconds;
                b.points.add(b.zone(node));
                if (i + 1 < path.size()) {
                    InstructionType turn = turn(from, node, path.get(i + 1));
                    if (turn != null && !WalkGraph.isConnector(WalkGraph.edge(node, path.get(i + 1)))
                            && path.get(i + 1).buildingId == node.buildingId) {
                        b.key(node, turn, null);
                    }
                }
            }
        }
        WalkGraph.Node last = path.get(path.size() - 1);
        b.key(last, InstructionType.DESTINATION, destination.getName());
        b.segments.add(b.segment(last));
        return new Route(graph.propertyId(), true, startAtUser, startName, destination, b.segments,
                new DistanceTime(b.totalMetres, b.totalSeconds / 60), new ArrayList<>(), null);
    }

    private void openSegment(WalkGraph.Node node) {
        points = new ArrayList<>();
        keyPoints = new ArrayList<>();
        points.add(zone(node));
    }

    private void closeSegment(WalkGraph.Node node) {
        segments.add(segment(node));
    }

    private RouteSegment segment(WalkGraph.Node node) {
        FloorInfo floor = graph.floor(node.buildingId, node.floorId);
        return new RouteSegment(graph.propertyId(), node.buildingId, node.floorId, floor == null ? "" : floor.getShortName(), points, keyPoints);
    }

    private void key(WalkGraph.Node node, InstructionType type, String target) {
        keyPoints.add(new RouteNode(node.id, type, zone(node), target, new DistanceTime(metres, seconds / 60)));
        totalMetres += metres;
        totalSeconds += seconds;
        metres = 0;
        seconds = 0;
    }

    private MercatorZone zone(WalkGraph.Node node) {
        return new MercatorZone(graph.propertyId(), node.buildingId, node.floorId, node.x, node.y);
    }

    private String buildingName(int buildingId) {
        BuildingInfo building = graph.property.getBuildingInfos().get(buildingId);
        return building == null ? "" : building.getLongName();
    }

    private static String floorName(FloorInfo floor) {
        return floor == null ? "" : floor.getLongName();
    }

    private static InstructionType levelChange(String type, boolean up) {
        switch (type) {
            case "elevator":
                return up ? InstructionType.ELEVATOR_UP : InstructionType.ELEVATOR_DOWN;
            case "escalator":
                return up ? InstructionType.ESCALATOR_UP : InstructionType.ESCALATOR_DOWN;
            case "ramp":
                return up ? InstructionType.RAMP_UP : InstructionType.RAMP_DOWN;
            default:
                return up ? InstructionType.STAIRS_UP : InstructionType.STAIRS_DOWN;
        }
    }

    /** The turn at b on the way a, b, c (mercator keeps angles), or null when the way goes on straight. */
    static InstructionType turn(WalkGraph.Node a, WalkGraph.Node b, WalkGraph.Node c) {
        double ax = b.x - a.x, ay = b.y - a.y, bx = c.x - b.x, by = c.y - b.y;
        if (Math.hypot(ax, ay) < 1e-6 || Math.hypot(bx, by) < 1e-6) return null;
        double degrees = Math.toDegrees(Math.atan2(ax * by - ay * bx, ax * bx + ay * by)); // > 0: to the left
        double size = Math.abs(degrees);
        if (size < TURN_DEGREES) return null;
        boolean left = degrees > 0;
        if (size < 60) return left ? InstructionType.TURN_SLIGHT_LEFT : InstructionType.TURN_SLIGHT_RIGHT;
        if (size < 135) return left ? InstructionType.TURN_LEFT : InstructionType.TURN_RIGHT;
        return left ? InstructionType.TURN_SHARP_LEFT : InstructionType.TURN_SHARP_RIGHT;
    }
}
