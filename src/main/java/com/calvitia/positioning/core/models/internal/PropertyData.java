/*
 * Parses a package JSON into lookup structures with Gson. Categories are read first so each entity
 * can find its categories by id. Each entity's JSON object is rewritten before it is turned into
 * an Entity: it gets the propertyId, a MercatorZone location, copies of its known subcategories,
 * an icon url and absolute cover urls. Every entity is gathered twice by name key: once
 * property-wide and once within its building, and the per-building maps become BuildingData. The
 * "categories", "entities" and "destinationMessages" keys are read unconditionally, while
 * "mapOverlays" and "feeds" may be missing.
 */
package com.calvitia.positioning.core.models.internal;

import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.positioning.BuildingSearchEntities;
import com.calvitia.positioning.core.models.marketing.Feed;
import com.calvitia.positioning.core.network.property_metadata.model.Category;
import com.calvitia.positioning.core.network.property_metadata.model.PropertyDestinationInstructions;
import com.calvitia.positioning.coreObjects.BuildingData;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * The content of one downloaded property package (see stubs/content-server/README.md), read into
 * the core's model: entities, their search entities by name key, categories, destination messages,
 * map overlays and campaign feeds.
 */
public class PropertyData {
    public final int propertyId;
    public final Map<Integer, Entity> entities = new LinkedHashMap<>();
    /** The property's entities gathered by name key, each with all its zones. */
    public final Map<String, SearchEntity> searchEntities = new LinkedHashMap<>();
    public final Map<Integer, BuildingData> buildings = new HashMap<>();
    public final List<Category> categories = new ArrayList<>();
    public final PropertyDestinationInstructions destinationInstructions;
    /** The map overlays' tooltips by their spots. */
    public final Map<MercatorZone, String> mapOverlays = new LinkedHashMap<>();
    public final List<Feed> feeds = new ArrayList<>();
    /** The entity each feed (by campaign id) points at. */
    public final Map<String, Integer> feedEntityIds = new HashMap<>();

    /**
     * @param gson    reads points ({lat, lon}) as {@link Mercator} and shifts as Hours
     * @param absUrl  makes the data's relative image urls absolute
     */
    public PropertyData(int propertyId, String json, Gson gson, UnaryOperator<String> absUrl) {
        this.propertyId = propertyId;
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();

        Map<String, Category> categoryById = new HashMap<>();
        for (JsonElement element : root.getAsJsonArray("categories")) {
            Category category = gson.fromJson(element, Category.class);
            // The url is made absolute here, before the category is copied into entities'
            // subCategories, so those copies carry the absolute url too.
            category.imageUrl = absUrl.apply(category.imageUrl);
            categories.add(category);
            // When two categories share an id, both stay in the list, but the later one wins for
            // lookups.
            categoryById.put(category.categoryId, category);
        }

        Map<Integer, Map<String, SearchEntity>> byBuilding = new HashMap<>();
        for (JsonElement element : root.getAsJsonArray("entities")) {
            JsonObject o = element.getAsJsonObject();
            int buildingId = o.get("buildingId").getAsInt();
            Mercator m = gson.fromJson(o.get("location"), Mercator.class);
            o.addProperty("propertyId", propertyId);
            // The nested {lat, lon} is replaced by a zone carrying property, building and floor,
            // which is the shape gson then reads into Entity's location.
            o.add("location", gson.toJsonTree(new MercatorZone(propertyId, buildingId, o.get("floorId").getAsInt(), m.getX(), m.getY())));
            JsonArray subCategories = new JsonArray();
            String iconUrl = null;
            // Unknown ids are skipped. The icon comes from the first known subcategory, else from
            // the top category. For example, with ids ["a","b"] where "a" is unknown, the icon is
            // b's imageUrl.
            for (JsonElement id : o.getAsJsonArray("subCategoryIds")) {
                Category sub = categoryById.get(id.getAsString());
                if (sub == null) continue;
                subCategories.add(gson.toJsonTree(sub));
                if (iconUrl == null) iconUrl = sub.imageUrl;
            }
            Category top = categoryById.get(o.get("categoryId").getAsString());
            o.add("subCategories", subCategories);
            o.addProperty("iconUrl", iconUrl != null ? iconUrl : top != null ? top.imageUrl : null);
            // A missing coverImageUrls becomes an empty array, because absolute accepts null.
            o.add("coverImageUrls", absolute(o.getAsJsonArray("coverImageUrls"), absUrl));
            Entity entity = gson.fromJson(o, Entity.class);
            // A repeated entityId replaces the earlier Entity here, though both were gathered into
            // search entities.
            entities.put(entity.getEntityId(), entity);

            // The entity keeps the property-wide SearchEntity. The per-building map below builds
            // separate SearchEntity objects that hold only that building's zones.
            entity.setSearchEntity(gather(searchEntities, entity));
            gather(byBuilding.computeIfAbsent(buildingId, b -> new LinkedHashMap<>()), entity);
        }
        for (Map.Entry<Integer, Map<String, SearchEntity>> building : byBuilding.entrySet()) {
            buildings.put(building.getKey(), new BuildingData(new BuildingSearchEntities(building.getValue())));
        }

        destinationInstructions = gson.fromJson(root.get("destinationMessages"), PropertyDestinationInstructions.class);

        for (JsonElement element : root.has("mapOverlays") ? root.getAsJsonArray("mapOverlays") : new JsonArray()) {
            JsonObject o = element.getAsJsonObject();
            // An overlay's point is read from the overlay object itself, not from a nested
            // location.
            Mercator m = gson.fromJson(o, Mercator.class);
            // Overlays at the same zone keep only the last tooltip.
            mapOverlays.put(new MercatorZone(propertyId, o.get("buildingId").getAsInt(), o.get("floorId").getAsInt(), m.getX(), m.getY()),
                    o.get("tooltip").getAsString());
        }

        JsonArray feedArray = root.has("feeds") ? root.getAsJsonArray("feeds") : new JsonArray();
        for (JsonElement element : feedArray) {
            JsonObject o = element.getAsJsonObject();
            o.add("imageUrls", absolute(o.getAsJsonArray("imageUrls"), absUrl));
            if (o.has("feature")) {
                for (JsonElement feature : o.getAsJsonArray("feature")) {
                    JsonObject f = feature.getAsJsonObject();
                    // Only features that have an iconUrl are rewritten. Others keep no icon.
                    if (f.has("iconUrl")) f.addProperty("iconUrl", absUrl.apply(f.get("iconUrl").getAsString()));
                }
            }
            Feed feed = gson.fromJson(o, Feed.class);
            feeds.add(feed);
            // Each feed must have an entityId. Feeds with the same campaignId are both kept, but
            // only the last one's entity is mapped.
            feedEntityIds.put(feed.campaignId, o.get("entityId").getAsInt());
        }
    }

    /** Adds the entity's zone to the search entity of its name key, making that on the first one. */
    private static SearchEntity gather(Map<String, SearchEntity> byKey, Entity entity) {
        SearchEntity searchEntity = byKey.get(entity.getEntityNameKey());
        if (searchEntity == null) {
            searchEntity = SearchEntity.from(entity);
            byKey.put(entity.getEntityNameKey(), searchEntity);
        } else {
            // Later entities of a name key add only their zone. Their other fields do not reach
            // the SearchEntity.
            searchEntity.getEntityZones().add(new EntityZone(entity.getPropertyId(), entity.getBuildingId(),
                    entity.getFloorId(), entity.getEntityId(), entity.getLocation()));
        }
        return searchEntity;
    }

    /**
     * A null array gives an empty one. Each element must be a string.
     */
    private static JsonArray absolute(JsonArray urls, UnaryOperator<String> absUrl) {
        JsonArray result = new JsonArray();
        if (urls != null) {
            for (JsonElement url : urls) result.add(absUrl.apply(url.getAsString()));
        }
        return result;
    }
}
