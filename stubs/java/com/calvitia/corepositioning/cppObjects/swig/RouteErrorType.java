/* Stand-in for the SWIG binding to the maker's native positioning library (not available): plain Java. */
package com.calvitia.corepositioning.cppObjects.swig;

public enum RouteErrorType {
    INVALID_START_PT, INVALID_DESTINATION, UNKNOWN_USER_POSITION_WAYFINDING, ALERT_BLOCKING_ROUTE, NO_ROUTE_FOUND;

    public final int swigValue() {
        return ordinal();
    }
}
