/* Stand-in for the SWIG binding to the maker's native positioning library (not available): plain Java. */
package com.calvitia.corepositioning.cppObjects.swig;

/** Entities near a spot, nearest first, offered for choosing the user's position. */
public class SelectNearbyEntityList {
    private final EntityZoneDistanceVector entityZoneDistances;

    public SelectNearbyEntityList(EntityZoneDistanceVector entityZoneDistances) {
        this.entityZoneDistances = entityZoneDistances;
    }

    public EntityZoneDistanceVector getEntityZoneDistances() {
        return entityZoneDistances;
    }
}
