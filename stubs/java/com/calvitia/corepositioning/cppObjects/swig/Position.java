/* Stand-in for the SWIG binding to the maker's native positioning library (not available): plain Java. */
package com.calvitia.corepositioning.cppObjects.swig;

/** The user's position as the positioning core reports it. */
public class Position extends MercatorZone {
    public Position(int propertyId, int buildingId, int floorId, double x, double y, double z) {
        super(propertyId, buildingId, floorId, x, y, z);
    }

    public Position(Position other) {
        this(other.getPropertyId(), other.getBuildingId(), other.getFloorId(), other.getX(), other.getY(), other.getZ());
    }
}
