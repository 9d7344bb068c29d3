/* Stand-in for the SWIG binding to the maker's native positioning library (not available): plain Java. */
package com.calvitia.corepositioning.cppObjects.bridge_interfaces;

import com.calvitia.corepositioning.cppObjects.swig.IntHashSet;

/** Properties that come into or go out of the user's vicinity. */
public interface NearbyLocationChangeCallback {
    void addNearbyProperties(IntHashSet propertyIds);

    void removeNearbyProperties(IntHashSet propertyIds);
}
