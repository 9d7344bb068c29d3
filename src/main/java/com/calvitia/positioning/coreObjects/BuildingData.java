/*
 * Holds the search entities loaded for one building, and the getter always returns the reference
 * given to the constructor.
 */
package com.calvitia.positioning.coreObjects;

import com.calvitia.positioning.BuildingSearchEntities;

/**
 * The loaded data of one building.
 */
public class BuildingData {
    private final BuildingSearchEntities buildingSearchEntities;

    public BuildingData(BuildingSearchEntities buildingSearchEntities) {
        this.buildingSearchEntities = buildingSearchEntities;
    }

    public BuildingSearchEntities getBuildingSearchEntities() {
        return buildingSearchEntities;
    }
}
