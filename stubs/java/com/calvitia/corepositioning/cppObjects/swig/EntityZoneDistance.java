/* Stand-in for the SWIG binding to the maker's native positioning library (not available): plain Java. */
package com.calvitia.corepositioning.cppObjects.swig;

/** An entity's zone and its distance in metres from a point (element of EntityZoneDistanceVector). */
public class EntityZoneDistance {
    private final MercatorZone location;
    private final int entityId;
    private final double distance;

    public EntityZoneDistance(MercatorZone location, int entityId, double distance) {
        this.location = location;
        this.entityId = entityId;
        this.distance = distance;
    }

    public MercatorZone getLocation() {
        return location;
    }

    public int getEntityId() {
        return entityId;
    }

    public double getDistance() {
        return distance;
    }
}
