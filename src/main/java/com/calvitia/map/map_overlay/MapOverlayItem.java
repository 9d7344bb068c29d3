package com.calvitia.map.map_overlay;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;

/**
 * A labelled spot drawn over the map (for example a gate area or a walkway); plain data, kept as
 * JSON in fragment arguments.
 */
public class MapOverlayItem {
    private int propertyId;
    private int buildingId;
    private MercatorZone mercatorZone;
    private String tooltip;

    public MapOverlayItem(int propertyId, int buildingId, MercatorZone mercatorZone, String tooltip) {
        this.propertyId = propertyId;
        this.buildingId = buildingId;
        this.mercatorZone = mercatorZone;
        this.tooltip = tooltip;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public MercatorZone getMercatorZone() {
        return mercatorZone;
    }

    public String getTooltip() {
        return tooltip;
    }
}
