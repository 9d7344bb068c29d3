/* Stand-in for the SWIG binding to the maker's native positioning library (not available): plain Java. */
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.Objects;

/** A point (x, y in web-mercator metres, z in metres above the floor) on a floor. Plain data (Gson-safe). */
public class MercatorZone implements IMercatorZone {
    private int propertyId;
    private int buildingId;
    private int floorId;
    private double x;
    private double y;
    private double z;

    public MercatorZone(int propertyId, int buildingId, int floorId, double x, double y) {
        this(propertyId, buildingId, floorId, x, y, 0);
    }

    public MercatorZone(int propertyId, int buildingId, int floorId, double x, double y, double z) {
        this.propertyId = propertyId;
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.x = x;
        this.y = y;
        this.z = z;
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
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getZ() {
        return z;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) return false;
        MercatorZone m = (MercatorZone) o;
        return propertyId == m.propertyId && buildingId == m.buildingId && floorId == m.floorId
                && Double.compare(x, m.x) == 0 && Double.compare(y, m.y) == 0 && Double.compare(z, m.z) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(propertyId, buildingId, floorId, x, y, z);
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.US, "[%d:%d:%d] (%.2f, %.2f, %.2f)", propertyId, buildingId, floorId, x, y, z);
    }
}
