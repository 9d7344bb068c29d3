package com.calvitia.positioning.coreObjects;

import java.util.List;

/**
 * The routes of a request, one per leg between consecutive stops, and the one being navigated.
 */
public class RoutingResponse {
    private final List<Route> routes;
    private Route curRoute;

    public RoutingResponse(List<Route> routes) {
        this.routes = routes;
        this.curRoute = routes.isEmpty() ? null : routes.get(0);
    }

    public List<Route> getRoutes() {
        return routes;
    }

    /** The leg being navigated (the first until navigation picks another). */
    public Route getCurRoute() {
        return curRoute;
    }

    public void setCurRoute(Route curRoute) {
        this.curRoute = curRoute;
    }

    public boolean isSuccessful() {
        return !routes.isEmpty() && routes.stream().allMatch(Route::isSuccessful);
    }
}
