package com.calvitia.map;

import com.calvitia.positioning.coreObjects.Entity;

/**
 * Told when the map's selected property, building, floor or entity changes.
 */
public interface MapSelectionChangeListener {
    void onPropertySelectionChange(int oldPropertyId, int newPropertyId);

    void onBuildingSelectionChange(int oldBuildingId, int oldPropertyId, int newBuildingId);

    void onFloorSelectionChange(int oldFloorId, int oldBuildingId, int newFloorId);

    void onEntitySelectionChange(Entity entity);
}
