package com.calvitia.ui.map.arbitrary_location;

import com.calvitia.corepositioning.cppObjects.swig.Zone;

/**
 * A spot given from outside the map (as JSON): its property, building and floor, and its shape in
 * GeoJSON geometry form, e.g. {"type": "Point", "coordinates": [longitude, latitude]}.
 */
public class ArbitraryLocation {
    /** The key under which the map screen's arguments carry one, as JSON. */
    public static final String ARG_ARBITRARY_LOCATION = "arbitrary_location";

    private Zone zone;
    private Shape shape;

    public Zone getZone() {
        return zone;
    }

    public Shape getShape() {
        return shape;
    }

    public static class Shape {
        public String type;
        public java.util.List<Double> coordinates;
    }
}
