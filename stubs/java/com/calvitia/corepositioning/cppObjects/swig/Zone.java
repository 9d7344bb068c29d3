/* Stand-in for the SWIG binding to the maker's native positioning library (not available): plain Java. */
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.Objects;

public class Zone implements IZone {
    private int propertyId;
    private int buildingId;
    private int floorId;

    public Zone(int propertyId, int buildingId, int floorId) {
        this.propertyId = propertyId;
        this.buildingId = buildingId;
        this.floorId = floorId;
    }

    @Override
    public int getPropertyId() {
        return propertyId;
    }

    @Override
    public int getBuildingId() {
        return buildingId;
    }

    @Override
    public int getFloorId() {
        return floorId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Zone)) return false;
        Zone z = (Zone) o;
        return propertyId == z.propertyId && buildingId == z.buildingId && floorId == z.floorId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(propertyId, buildingId, floorId);
    }
}
