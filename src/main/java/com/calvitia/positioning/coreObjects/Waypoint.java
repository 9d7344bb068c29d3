package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A stop of a route: a named place with the zones and locations it can be reached at.
 */
public class Waypoint {
    private final String name;
    private final int propertyId;
    private final int buildingId;
    private final Collection<EntityZone> entityZones;
    private final List<MercatorZone> locations;

    public Waypoint(String name, int propertyId, int buildingId, Collection<EntityZone> entityZones, List<MercatorZone> locations) {
        this.name = name;
        this.propertyId = propertyId;
        this.buildingId = buildingId;
        this.entityZones = entityZones;
        this.locations = locations;
    }

    public static Waypoint from(ISearchable searchable) {
        return new Waypoint(searchable.getName(), searchable.getPropertyId(), searchable.getBuildingId(),
                new LinkedHashSet<>(searchable.getEntityZones()), new ArrayList<>(searchable.getLocations()));
    }

    public String getName() {
        return name;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public Collection<EntityZone> getEntityZones() {
        return entityZones;
    }

    /** The spots the stop can be reached at. */
    public List<MercatorZone> getLocations() {
        return locations;
    }
}
