package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.core.network.property_metadata.MetaDataRepository;

import java.util.Objects;
import java.util.concurrent.Future;

/**
 * One location of an entity: the entity's ids and where it is. Plain data (kept as JSON); equal
 * when the ids are equal.
 */
public class EntityZone {
    private int propertyId;
    private int buildingId;
    private int floorId;
    private int entityId;
    private MercatorZone location;

    public EntityZone(int propertyId, int buildingId, int floorId, int entityId) {
        this(propertyId, buildingId, floorId, entityId, null);
    }

    public EntityZone(int propertyId, int buildingId, int floorId, int entityId, MercatorZone location) {
        this.propertyId = propertyId;
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.entityId = entityId;
        this.location = location;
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

    public int getEntityId() {
        return entityId;
    }

    /**
     * Where the entity is: as given, else (for a zone named by its ids) the entity's place in the
     * downloaded property; null when unknown.
     */
    public MercatorZone getLocation() {
        if (location == null) {
            Entity entity = CalvitiaCoreApi.findCachedEntity(this);
            location = entity == null ? null : entity.getLocation();
        }
        return location;
    }

    /** The name of the nearest other named place on this floor, "" when there is none. */
    public Future<String> fetchNearbyLandmarkName(MetaDataRepository metaDataRepository, String excludedName) {
        return metaDataRepository.fetchNearbyLandmarkName(this, excludedName);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EntityZone)) return false;
        EntityZone z = (EntityZone) o;
        return propertyId == z.propertyId && buildingId == z.buildingId && floorId == z.floorId && entityId == z.entityId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(propertyId, buildingId, floorId, entityId);
    }
}
