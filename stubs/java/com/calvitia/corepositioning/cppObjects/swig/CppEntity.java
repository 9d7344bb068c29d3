/* Stand-in for the SWIG binding to the maker's native positioning library (not available): plain Java. */
package com.calvitia.corepositioning.cppObjects.swig;

/** A map entity's identity: where it is and what kind of map object it is. */
public class CppEntity {
    protected int propertyId;
    protected int buildingId;
    protected int floorId;
    protected int entityId;
    protected Common.MapDataType mapDataType;

    public int getPropertyId() {
        return propertyId;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public int getFloorId() {
        return floorId;
    }

    public int getEntityId() {
        return entityId;
    }

    public Common.MapDataType getMapDataType() {
        return mapDataType;
    }
}
