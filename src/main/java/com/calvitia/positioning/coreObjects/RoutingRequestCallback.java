package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.RouteErrorType;

import java.util.List;

/**
 * The answer to a routing request.
 */
public interface RoutingRequestCallback {
    void onSuccess(RoutingResponse response);

    /** @param alertsBlocking ids of the alerts that close the way (for ALERT_BLOCKING_ROUTE) */
    void onError(RouteErrorType errorType, List<Integer> alertsBlocking);
}
