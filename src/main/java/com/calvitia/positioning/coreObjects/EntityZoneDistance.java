/*
 * Converts the core's entity-zone distance into this package's form. The property, building and
 * floor ids come from the core object's location, and the entity id comes from the core object
 * itself.
 */
package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;

/**
 * An entity's zone and its distance in metres from the spot it was measured from.
 */
public class EntityZoneDistance {
    private final EntityZone entityZone;
    private final double distance;

    public EntityZoneDistance(com.calvitia.corepositioning.cppObjects.swig.EntityZoneDistance zoneDistance) {
        MercatorZone location = zoneDistance.getLocation();
        // Passing the location along lets EntityZone.getLocation return it directly instead of
        // looking up the cached entity.
        this.entityZone = new EntityZone(location.getPropertyId(), location.getBuildingId(), location.getFloorId(),
                zoneDistance.getEntityId(), location);
        this.distance = zoneDistance.getDistance();
    }

    public EntityZone getEntityZone() {
        return entityZone;
    }

    public double getDistance() {
        return distance;
    }
}
