/*
 * Captures a display name and the four ids (property, building, floor, entity) of an EntityZone at
 * construction time. The ids are final int copies taken from the zone, so later changes to the
 * zone do not reach this model; the category name is set separately and stays null until
 * setCategoryName is called.
 */
package com.calvitia.ui.models.internal;

import com.calvitia.positioning.coreObjects.EntityZone;

public class LocationChooserModel {
    private final int entityId;
    private final int floorId;
    private final int buildingId;
    private final int propertyId;
    public String entityName;
    public String categoryName;

    public LocationChooserModel(String name, EntityZone zone) {
        super();
        this.entityName = name;
        this.propertyId = zone.getPropertyId();
        this.buildingId = zone.getBuildingId();
        this.floorId = zone.getFloorId();
        this.entityId = zone.getEntityId();
    }

    public String getEntityName() {
        return entityName;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public int getFloorId() {
        return floorId;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public int getEntityId() {
        return entityId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
