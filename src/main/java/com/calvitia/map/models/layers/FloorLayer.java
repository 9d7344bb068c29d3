/*
 * Wraps one floor's info for the map and copies its short and long names into a FloorVars once, at
 * construction.
 */
package com.calvitia.map.models.layers;

import com.calvitia.positioning.coreObjects.FloorInfo;

/**
 * The drawn layer of one floor.
 */
public class FloorLayer {
    private final FloorVars floorVars;

    public FloorLayer(FloorInfo floorInfo) {
        floorVars = new FloorVars(floorInfo.getShortName(), floorInfo.getLongName());
    }

    public FloorVars getFloorVars() {
        return floorVars;
    }
}
