/* Stands in for the native positioning core's routing (the maker's native library is not available): shortest
   routes over the property's walk graph as the options allow, one route per leg, and the navigation along one. */
package com.calvitia.corepositioning.engine;

import android.os.Handler;
import android.os.Looper;

import com.calvitia.corepositioning.cppObjects.swig.IMercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.corepositioning.cppObjects.swig.RouteErrorType;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.DistanceTime;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteNode;
import com.calvitia.positioning.coreObjects.RouteOptions;
import com.calvitia.positioning.coreObjects.RouteRequest;
import com.calvitia.positioning.coreObjects.RoutingRequestCallback;
import com.calvitia.positioning.coreObjects.RoutingResponse;
import com.calvitia.positioning.coreObjects.RoutingStatusCallback;
import com.calvitia.positioning.coreObjects.Waypoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Results and routing status events are handed over on the main thread. */
final class RoutingEngine implements CoreApi.Routing {
    /** A spot farther than this from the walk graph of its floor is not on the property's ways. */
    static final double SNAP_METRES = 100;

    private final PositioningCore core;
    private final List<RoutingStatusCallback> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Navigator navigator = new Navigator(event -> main.post(() -> listeners.forEach(event)), this::recalculate);
    private RoutingStatusCallback navigationListener;
    /** The options of the route being navigated, for its recalculation. */
    private RouteOptions navigationOptions = new RouteOptions();
    private volatile RouteNode currentInstruction;

    RoutingEngine(PositioningCore core) {
        this.core = core;
    }

    private static final class RouteError extends Exception {
        final RouteErrorType type;

        RouteError(RouteErrorType type) {
            this.type = type;
        }
    }

    @Override
    public void requestRouting(RouteRequest request, RoutingRequestCallback callback) {
        core.executor.execute(() -> {
            List<Route> routes;
            try {
                routes = routes(request);
            } catch (RouteError e) {
                main.post(() -> callback.onError(e.type, new ArrayList<>()));
                return;
            }
            navigationOptions = request.getRouteOptions();
            main.post(() -> callback.onSuccess(new RoutingResponse(routes)));
        });
    }

    private List<Route> routes(RouteRequest request) throws RouteError {
        RouteOptions options = request.getRouteOptions();
        Waypoint start = request.getStartWaypoint();
        Position here = core.getPosition();
        WalkGraph graph;
        List<WalkGraph.Node> from;
        if (start != null) {
            graph = core.graph(start.getPropertyId());
            from = nodes(graph, start);
        } else if (options.getFromCurrentLocation()) {
            if (here == null) throw new RouteError(RouteErrorType.UNKNOWN_USER_POSITION_WAYFINDING);
            graph = core.graph(here.getPropertyId());
            from = graph == null ? Collections.emptyList() : nodes(graph.nearest(here, SNAP_METRES));
        } else {
            throw new RouteError(RouteErrorType.INVALID_START_PT);
        }
        if (from.isEmpty()) throw new RouteError(RouteErrorType.INVALID_START_PT);
        List<Waypoint> destinations = request.getDestinationWaypoints();
        List<List<WalkGraph.Node>> targets = new ArrayList<>();
        for (Waypoint destination : destinations) {
            List<WalkGraph.Node> nodes = nodes(graph, destination);
            if (nodes.isEmpty()) throw new RouteError(RouteErrorType.INVALID_DESTINATION);
            targets.add(nodes);
        }
        if (targets.isEmpty()) throw new RouteError(RouteErrorType.INVALID_DESTINATION);
        int[] order = new int[targets.size()];
        for (int i = 0; i < order.length; i++) order[i] = i;
        if (options.isOptimizeRoute()) order = shortestOrder(graph, from, targets, options);

        List<Route> routes = new ArrayList<>();
        boolean atUser = options.getFromCurrentLocation();
        String startName = start == null ? "" : start.getName();
        for (int i : order) {
            WalkGraph.Search search = graph.new Search(from, options);
            WalkGraph.Node end = search.best(targets.get(i));
            if (end == null) throw new RouteError(RouteErrorType.NO_ROUTE_FOUND);
            routes.add(RouteBuilder.build(graph, search.pathTo(end), atUser, startName, destinations.get(i)));
            from = nodes(end);
            startName = destinations.get(i).getName();
            atUser = false;
        }
        return routes;
    }

    private static List<WalkGraph.Node> nodes(WalkGraph.Node node) {
        return node == null ? Collections.emptyList() : Collections.singletonList(node);
    }

    /** The graph nodes a waypoint can be reached at: its entities' nodes, else the nodes nearest its locations. */
    private static List<WalkGraph.Node> nodes(WalkGraph graph, Waypoint waypoint) {
        List<WalkGraph.Node> nodes = new ArrayList<>();
        if (graph == null) return nodes;
        for (EntityZone zone : waypoint.getEntityZones()) {
            WalkGraph.Place place = graph.places.get(zone.getEntityId());
            if (place != null && zone.getPropertyId() == graph.propertyId()) nodes.add(place.node);
        }
        if (nodes.isEmpty() && waypoint.getLocations() != null) {
            for (MercatorZone location : waypoint.getLocations()) nodes.addAll(nodes(graph.nearest(location, SNAP_METRES)));
        }
        return nodes;
    }

    /** The order of the destinations that makes the whole way shortest (the itinerary has at most 7). */
    private static int[] shortestOrder(WalkGraph graph, List<WalkGraph.Node> start, List<List<WalkGraph.Node>> targets, RouteOptions options) {
        int n = targets.size();
        double[][] seconds = new double[n + 1][n]; // row n: from the start
        for (int i = 0; i <= n; i++) {
            WalkGraph.Search search = graph.new Search(i == n ? start : targets.get(i), options);
            for (int j = 0; j < n; j++) seconds[i][j] = search.seconds(targets.get(j));
        }
        int[] order = new int[n], best = new int[n];
        for (int i = 0; i < n; i++) order[i] = best[i] = i;
        permute(seconds, order, 0, best, Double.POSITIVE_INFINITY);
        return best;
    }

    private static double permute(double[][] seconds, int[] order, int k, int[] best, double bestSum) {
        if (k == order.length) {
            double sum = 0;
            int at = order.length;
            for (int i : order) {
                sum += seconds[at][i];
                at = i;
            }
            if (sum < bestSum) System.arraycopy(order, 0, best, 0, order.length);
            return Math.min(sum, bestSum);
        }
        for (int i = k; i < order.length; i++) {
            int t = order[k]; order[k] = order[i]; order[i] = t;
            bestSum = permute(seconds, order, k + 1, best, bestSum);
            t = order[k]; order[k] = order[i]; order[i] = t;
        }
        return bestSum;
    }

    /** The navigated route again, from where the user is now. */
    private Route recalculate(Position position) {
        Route route = navigator.route();
        RouteOptions options = new RouteOptions(true, navigationOptions.isAccessibility());
        options.setIncludeElevators(navigationOptions.isIncludeElevators());
        options.setIncludeEscalators(navigationOptions.isIncludeEscalators());
        options.setIncludeStairs(navigationOptions.isIncludeStairs());
        try {
            return routes(new RouteRequest.Builder().setRouteOptions(options).addDestinationWaypoint(route.getDestination()).build()).get(0);
        } catch (RouteError e) {
            return null;
        }
    }

    @Override
    public void getDistanceTimeEstimate(IMercatorZone location, RouteOptions routeOptions, Consumer<DistanceTime> result) {
        core.executor.execute(() -> {
            Position here = core.getPosition();
            WalkGraph graph = here == null ? null : core.graph(here.getPropertyId());
            WalkGraph.Node from = graph == null ? null : graph.nearest(here, SNAP_METRES);
            WalkGraph.Node to = from == null ? null : graph.nearest(location, SNAP_METRES);
            WalkGraph.Search search = to == null ? null : graph.new Search(Collections.singletonList(from), routeOptions);
            DistanceTime estimate = search == null || !search.seconds.containsKey(to) ? null
                    : new DistanceTime(search.metres.get(to), search.seconds.get(to) / 60);
            main.post(() -> result.accept(estimate));
        });
    }

    @Override
    public void addRoutingStatusListener(RoutingStatusCallback listener) {
        listeners.add(listener);
    }

    @Override
    public void removeRoutingStatusListener(RoutingStatusCallback listener) {
        listeners.remove(listener);
    }

    @Override
    public void startNavigation(Route route, RoutingStatusCallback listener) {
        Position here = core.getPosition(); // later positions follow on the core's thread
        core.executor.execute(() -> {
            navigator.stop();
            listeners.remove(navigationListener);
            navigationListener = listener;
            if (listener != null) listeners.add(listener);
            navigator.start(route, here);
            currentInstruction = navigator.currentInstruction();
        });
    }

    @Override
    public void stopNavigation() {
        core.executor.execute(() -> {
            navigator.stop();
            listeners.remove(navigationListener);
            navigationListener = null;
            currentInstruction = null;
        });
    }

    @Override
    public RouteNode getCurrentInstruction() {
        return currentInstruction;
    }

    void onPosition(Position position) {
        navigator.onPosition(position);
        currentInstruction = navigator.currentInstruction();
    }
}
