package com.calvitia.positioning;

import android.os.Bundle;

import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.Waypoint;

/**
 * Analytics recording of the core.
 */
public class AnalyticsImpl {
    public static final String KEY_PROPERTY_ID = "property_id";
    public static final String KEY_BUILDING_ID = "building_id";
    public static final String KEY_ENTITY_ID = "entity_id";
    public static final String KEY_NAME = "name";

    /** The details of an analytics event. */
    public static class AnalyticsBundleBuilder {
        private final Bundle bundle = new Bundle();

        public AnalyticsBundleBuilder setPropertyId(int propertyId) {
            bundle.putInt(KEY_PROPERTY_ID, propertyId);
            return this;
        }

        /** The waypoint's name, property, building and (first) entity. */
        public AnalyticsBundleBuilder setWaypoint(Waypoint waypoint) {
            bundle.putString(KEY_NAME, waypoint.getName());
            bundle.putInt(KEY_PROPERTY_ID, waypoint.getPropertyId());
            bundle.putInt(KEY_BUILDING_ID, waypoint.getBuildingId());
            for (EntityZone zone : waypoint.getEntityZones()) {
                bundle.putInt(KEY_ENTITY_ID, zone.getEntityId());
                break;
            }
            return this;
        }

        public Bundle build() {
            return new Bundle(bundle);
        }
    }
}
