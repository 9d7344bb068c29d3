/*
 * Holds the two labels of a floor layer, a short and a long name; both are set once in the
 * constructor and never change.
 */
package com.calvitia.map.models.layers;

/**
 * The labels a floor layer shows.
 */
public class FloorVars {
    private final String shortName;
    private final String longName;

    public FloorVars(String shortName, String longName) {
        this.shortName = shortName;
        this.longName = longName;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLongName() {
        return longName;
    }
}
