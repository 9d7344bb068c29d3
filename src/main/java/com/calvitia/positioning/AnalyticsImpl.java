/*
 * Turns the core's analytics calls into JSON events and posts each one to the "analytics" path of
 * the web client on the given executor, so callers never wait for the network. Every event starts
 * in event(), which stamps the type and the current time in milliseconds and flattens an optional
 * Bundle into a "details" object. Each public method then adds its own fields and hands the object
 * to record(). A failed post is logged and dropped, not retried. AnalyticsBundleBuilder fills such
 * Bundles using the same key names the map events use.
 */
package com.calvitia.positioning;

import android.os.Bundle;

import com.calvitia.corepositioning.cppObjects.swig.MapAnalyticsActionType;
import com.calvitia.positioning.core.network.WebApiClient;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.positioning.coreObjects.Waypoint;
import com.google.gson.JsonObject;

import java.util.concurrent.ExecutorService;

/**
 * Analytics recording of the core: each event is posted to the content server's analytics
 * endpoint, off the calling thread.
 */
public class AnalyticsImpl implements CoreApi.Analytics {
    /**
     * These key names are shared by map events and by the bundle builder, so both kinds of details
     * carry the same field names.
     */
    public static final String KEY_PROPERTY_ID = "property_id";
    public static final String KEY_BUILDING_ID = "building_id";
    public static final String KEY_ENTITY_ID = "entity_id";
    public static final String KEY_NAME = "name";

    private final WebApiClient webApiClient;
    private final ExecutorService executor;

    public AnalyticsImpl(WebApiClient webApiClient, ExecutorService executor) {
        this.webApiClient = webApiClient;
        this.executor = executor;
    }

    @Override
    public void updateScreen(String screenName) {
        updateScreen(screenName, null);
    }

    @Override
    public void updateScreen(String screenName, Bundle details) {
        JsonObject event = event("screen", details);
        event.addProperty("screen", screenName);
        record(event);
    }

    @Override
    public void addSearchEvent(String screenName, String key, String text, Bundle details) {
        JsonObject event = event("search", details);
        event.addProperty("screen", screenName);
        event.addProperty("key", key);
        event.addProperty("text", text);
        record(event);
    }

    @Override
    public void addMapAnalyticsEvent(ISearchable searchable, MapAnalyticsActionType actionType) {
        // Map events take no Bundle. The searchable's name, property and building are added as
        // top-level fields, and they are left out when searchable is null.
        JsonObject event = event("map", null);
        event.addProperty("action", actionType.name());
        if (searchable != null) {
            event.addProperty(KEY_NAME, searchable.getName());
            event.addProperty(KEY_PROPERTY_ID, searchable.getPropertyId());
            event.addProperty(KEY_BUILDING_ID, searchable.getBuildingId());
        }
        record(event);
    }

    @Override
    public void addDeeplinkEvent(String url) {
        JsonObject event = event("deeplink", null);
        event.addProperty("url", url);
        record(event);
    }

    private static JsonObject event(String type, Bundle details) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.addProperty("time", System.currentTimeMillis());
        // Without details, the event carries no "details" member at all, not an empty object.
        if (details != null) {
            JsonObject params = new JsonObject();
            for (String key : details.keySet()) {
                Object value = details.get(key);
                // Numbers keep their numeric JSON type. Any other value, null included, is stored
                // as its String.valueOf text, so a null value becomes the string "null".
                if (value instanceof Number) params.addProperty(key, (Number) value);
                else params.addProperty(key, String.valueOf(value));
            }
            event.add("details", params);
        }
        return event;
    }

    private void record(JsonObject event) {
        // The finished event is captured by the task and serialised later on an executor thread,
        // so it must not be changed after record() is called.
        executor.execute(() -> {
            try {
                webApiClient.postJson("analytics", event.toString());
            } catch (Exception e) {
                Logger.wtf(e, "analytics event not recorded");
            }
        });
    }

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
            // Only the first entity zone is used; the loop breaks after it. With no zones, the
            // entity id key is left out.
            for (EntityZone zone : waypoint.getEntityZones()) {
                bundle.putInt(KEY_ENTITY_ID, zone.getEntityId());
                break;
            }
            return this;
        }

        public Bundle build() {
            // Hands out a new Bundle built from the builder's one, so later setter calls don't add
            // keys to bundles already built.
            return new Bundle(bundle);
        }
    }
}
