/*
 * Tests whether a map point lies inside an axis-aligned rectangle given by its two corner points.
 */
package com.calvitia.map.views;

import com.calvitia.corepositioning.cppObjects.swig.Mercator;

/**
 * A rectangle on the map between its south-west and north-east corners.
 */
public class CalvitiaMapBounds {
    private final Mercator southWest;
    private final Mercator northEast;

    public CalvitiaMapBounds(Mercator southWest, Mercator northEast) {
        this.southWest = southWest;
        this.northEast = northEast;
    }

    /**
     * Both edges count as inside. If the south-west corner is greater than the north-east corner
     * on either axis, no point is contained.
     */
    public boolean contains(Mercator point) {
        return point.getX() >= southWest.getX() && point.getX() <= northEast.getX()
                && point.getY() >= southWest.getY() && point.getY() <= northEast.getY();
    }
}
