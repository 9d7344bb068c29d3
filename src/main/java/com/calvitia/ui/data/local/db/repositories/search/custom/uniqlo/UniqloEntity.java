/*
 * Holds a name, building id and map data type for an entity, set through setters, with the
 * building id and map data type returned through the CppEntity overrides. The entity id still
 * comes from the superclass.
 */
package com.calvitia.ui.data.local.db.repositories.search.custom.uniqlo;

import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.CppEntity;

public class UniqloEntity extends CppEntity {
    private String name;
    private int buildingId;

    private Common.MapDataType mapDataType;

    @Override
    public int getEntityId() {
        // Delegates unchanged, so the id is whatever CppEntity holds.
        return super.getEntityId();
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Common.MapDataType getMapDataType() {
        return mapDataType;
    }

    public void setMapDataType(Common.MapDataType mapDataType) {
        this.mapDataType = mapDataType;
    }

    @Override
    public int getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(int buildingId) {
        this.buildingId = buildingId;
    }
}
