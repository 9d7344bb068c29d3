package com.calvitia.map.models.layers;

import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.FloorInfo;

/**
 * The drawn layers of a building: one per floor.
 */
public class BuildingLayers {
    private final BuildingInfo buildingInfo;

    public BuildingLayers(BuildingInfo buildingInfo) {
        this.buildingInfo = buildingInfo;
    }

    /** @return the floor's layer, or null when the building has no such floor */
    public FloorLayer getFloorLayer(int floorId) {
        FloorInfo floorInfo = buildingInfo.getFloorInfo(floorId);
        return floorInfo == null ? null : new FloorLayer(floorInfo);
    }
}
