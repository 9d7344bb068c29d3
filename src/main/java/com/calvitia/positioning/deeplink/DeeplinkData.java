package com.calvitia.positioning.deeplink;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * What a deep link asks for: the feature (its path, e.g. /map/routing) and its values, read from
 * the query keys property, building, floor, entity, routeOptions and destinations (building:entity,...).
 */
public class DeeplinkData {
    private final String url;
    private final String featurePath;
    private final int propertyId;
    private final int buildingId;
    private final int floorId;
    private final int entityId;
    private final String routeOptions;
    private final List<Destination> destinations;

    /** @throws IllegalArgumentException (or NumberFormatException) when the link can't be read */
    public DeeplinkData(Uri link) {
        url = link.toString();
        featurePath = link.getPath();
        if (link.getScheme() == null || featurePath == null || featurePath.isEmpty()) {
            throw new IllegalArgumentException("not a deep link: " + url);
        }
        propertyId = intParameter(link, "property");
        buildingId = intParameter(link, "building");
        floorId = intParameter(link, "floor");
        entityId = intParameter(link, "entity");
        String options = link.getQueryParameter("routeOptions");
        routeOptions = options == null ? "" : options;

        List<Destination> list = new ArrayList<>();
        String value = link.getQueryParameter("destinations");
        if (value != null && !value.isEmpty()) {
            for (String destination : value.split(",")) {
                String[] ids = destination.split(":");
                if (ids.length != 2) throw new IllegalArgumentException("bad destination: " + destination);
                list.add(new Destination(propertyId, Integer.parseInt(ids[0].trim()), Integer.parseInt(ids[1].trim())));
            }
        }
        destinations = Collections.unmodifiableList(list);
    }

    private static int intParameter(Uri link, String key) {
        String value = link.getQueryParameter(key);
        return value == null || value.isEmpty() ? -1 : Integer.parseInt(value.trim());
    }

    public String getUrl() {
        return url;
    }

    public String getFeaturePath() {
        return featurePath;
    }

    /** -1 when the link names none, as for the other ids. */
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

    /** Comma separated: OptimizeItinerary, IncludeElevators, IncludeRamps, IncludeStairs, IncludeEscalators; "" for none. */
    public String getRouteOptions() {
        return routeOptions;
    }

    public List<Destination> getDestinations() {
        return destinations;
    }

    public static class Destination {
        public int propertyId;
        public int buildingId;
        public int entityId;

        public Destination(int propertyId, int buildingId, int entityId) {
            this.propertyId = propertyId;
            this.buildingId = buildingId;
            this.entityId = entityId;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Destination)) return false;
            Destination d = (Destination) o;
            return propertyId == d.propertyId && buildingId == d.buildingId && entityId == d.entityId;
        }

        @Override
        public int hashCode() {
            return Objects.hash(propertyId, buildingId, entityId);
        }
    }
}
