/*
 * Carries a property's catalogue data: its names, a time zone id, its hours, its map extent as a
 * centroid plus south-west and north-east corners, and its buildings keyed by id. The time zone id
 * is turned into a TimeZone anew on each call to getTimezone.
 */
package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.Mercator;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * A property (an airport) of the catalogue: names, time zone, hours, extent and buildings.
 */
public class PropertyInfo {
    private int propertyId;
    private String longName;
    private String shortName;
    /** A time zone id such as "Europe/Berlin". */
    private String timezone;
    private List<Hours> hoursList;
    private Mercator centroid;
    private Mercator southWestMostPoint;
    private Mercator northEastMostPoint;
    /**
     * A LinkedHashMap keeps the buildings in the order they were added, so iterating the map gives
     * a stable order.
     */
    private Map<Integer, BuildingInfo> buildingInfos = new LinkedHashMap<>();

    public int getPropertyId() {
        return propertyId;
    }

    public String getLongName() {
        return longName;
    }

    public String getShortName() {
        return shortName;
    }

    public TimeZone getTimezone() {
        // With no id the device's default zone is used. An id that Java does not recognise gives
        // GMT instead of an error.
        return timezone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timezone);
    }

    public List<Hours> getHoursList() {
        return hoursList;
    }

    public Mercator getCentroid() {
        return centroid;
    }

    public Mercator getSouthWestMostPoint() {
        return southWestMostPoint;
    }

    public Mercator getNorthEastMostPoint() {
        return northEastMostPoint;
    }

    /** Buildings by id. */
    public Map<Integer, BuildingInfo> getBuildingInfos() {
        return buildingInfos;
    }
}
