/*
 * Describes one floor of a building. Sorting uses only the level, while equality and hashing use
 * only the floor and building ids.
 */
package com.calvitia.positioning.coreObjects;

import java.util.Objects;

/**
 * A floor of a building. Floors sort by level, lowest first.
 */
public class FloorInfo implements Comparable<FloorInfo> {
    private int floorId;
    private int buildingId;
    /** Storey number: 0 ground, negative below it. */
    private int level;
    private String shortName;
    private String longName;

    public FloorInfo(int floorId, int buildingId, int level, String shortName, String longName) {
        this.floorId = floorId;
        this.buildingId = buildingId;
        this.level = level;
        this.shortName = shortName;
        this.longName = longName;
    }

    public int getFloorId() {
        return floorId;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public int getLevel() {
        return level;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLongName() {
        return longName;
    }

    @Override
    public int compareTo(FloorInfo other) {
        // Integer.compare avoids the overflow that subtracting levels could hit. For example,
        // levels -2 and 1 give a negative result, so the basement sorts first.
        return Integer.compare(level, other.level);
    }

    @Override
    public boolean equals(Object o) {
        // Names and level take no part in equality, so two floors at the same level in different
        // buildings compare as 0 yet are not equal.
        if (!(o instanceof FloorInfo)) return false;
        FloorInfo f = (FloorInfo) o;
        return floorId == f.floorId && buildingId == f.buildingId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(floorId, buildingId);
    }
}
