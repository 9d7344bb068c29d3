/*
 * An immutable record of the map's selected property, building and floor ids.
 */
package com.calvitia.map.models.selection;

/**
 * What the map has selected; -1 where nothing is.
 */
public class SelectedLocation {
    private final int propertyId;
    private final int buildingId;
    private final int floorId;

    public SelectedLocation(int propertyId, int buildingId, int floorId) {
        this.propertyId = propertyId;
        this.buildingId = buildingId;
        this.floorId = floorId;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public int getFloorId() {
        return floorId;
    }

    /**
     * Any id of zero or below, including the -1 used for nothing, counts as not selected. The
     * floor id has no such check.
     */
    public boolean isPropertySelected() {
        return propertyId > 0;
    }

    public boolean isBuildingSelected() {
        return buildingId > 0;
    }
}
