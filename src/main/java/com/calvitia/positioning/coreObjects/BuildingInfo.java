/*
 * Holds a building's catalogue details and its floors, and answers two questions about the floors:
 * which floor has a given id, and what order the floors come in by level, using FloorInfo's
 * comparison. The cover image list and the floor list start empty, while the hours list stays null
 * until it is set.
 */
package com.calvitia.positioning.coreObjects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A building of a property, with its floors.
 */
public class BuildingInfo {
    private int buildingId;
    private Integer propertyId;
    private String longName;
    private String shortName;
    private String description;
    private String phoneNumber;
    private String website;
    private String address;
    private String fullAddress;
    /**
     * Starts empty, so a caller can iterate it without a null check.
     */
    private List<String> coverImagesUrls = new ArrayList<>();
    private List<Hours> hoursList;
    private boolean inactive;
    private List<FloorInfo> floors = new ArrayList<>();

    public int getBuildingId() {
        return buildingId;
    }

    public Integer getPropertyId() {
        return propertyId;
    }

    public String getLongName() {
        return longName;
    }

    public String getShortName() {
        return shortName;
    }

    public String getDescription() {
        return description;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getWebsite() {
        return website;
    }

    public String getAddress() {
        return address;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public List<String> getCoverImagesUrls() {
        return coverImagesUrls;
    }

    public List<Hours> getHoursList() {
        return hoursList;
    }

    public boolean isInactive() {
        return inactive;
    }

    /** The floor with this id, or null. */
    public FloorInfo getFloorInfo(int floorId) {
        // A linear scan that returns the first match, so with duplicate ids the earlier floor
        // wins. An unknown id gives null.
        for (FloorInfo floor : floors) {
            if (floor.getFloorId() == floorId) return floor;
        }
        return null;
    }

    /** The floors, lowest level first. */
    public List<FloorInfo> getOrderedFloorInfos() {
        // Sorts a copy, so the stored list keeps its own order. The sort is stable, so floors on
        // the same level stay in their stored order.
        List<FloorInfo> ordered = new ArrayList<>(floors);
        Collections.sort(ordered);
        return ordered;
    }
}
