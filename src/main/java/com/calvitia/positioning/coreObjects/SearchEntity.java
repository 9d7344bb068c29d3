package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZoneVector;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.network.property_metadata.model.Category;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * What search finds: the entities that share one name key (e.g. every branch of one shop), with
 * all their zones. Plain data (kept as JSON in recent searches and itineraries). Its property,
 * building and floor are those of its first zone.
 */
public class SearchEntity implements ISearchable {
    private String name = "";
    private String nameKey = "";
    private String categoryName = "";
    private String categoryUid = "";
    private Set<String> categoryTags = new LinkedHashSet<>();
    private Set<String> categoryTagUIDs = new LinkedHashSet<>();
    private String iconUrl = "";
    private String aggregateKeywords = "";
    private Set<EntityZone> entityZones = new LinkedHashSet<>();
    private String matchWord = "";

    public SearchEntity() {
    }

    /**
     * A search entity for the one entity, with its own zone only. The core gathers the entities
     * of one name key by adding their zones to the first one's search entity.
     */
    public static SearchEntity from(Entity entity) {
        SearchEntity s = new SearchEntity();
        s.name = entity.getName();
        s.nameKey = entity.getEntityNameKey();
        s.categoryName = entity.getCategoryName();
        s.categoryUid = entity.getCategoryId();
        for (Category category : entity.getSubCategories()) {
            s.categoryTags.add(category.getName());
            s.categoryTagUIDs.add(category.getCategoryId());
        }
        s.iconUrl = entity.getIconUrl();
        s.aggregateKeywords = entity.getKeywords();
        s.entityZones.add(new EntityZone(entity.getPropertyId(), entity.getBuildingId(), entity.getFloorId(),
                entity.getEntityId(), entity.getLocation()));
        return s;
    }

    /** A copy whose sets can be changed without touching the source. */
    public static SearchEntity from(SearchEntity other) {
        SearchEntity s = new SearchEntity();
        s.name = other.name;
        s.nameKey = other.nameKey;
        s.categoryName = other.categoryName;
        s.categoryUid = other.categoryUid;
        s.categoryTags = new LinkedHashSet<>(other.categoryTags);
        s.categoryTagUIDs = new LinkedHashSet<>(other.categoryTagUIDs);
        s.iconUrl = other.iconUrl;
        s.aggregateKeywords = other.aggregateKeywords;
        s.entityZones = new LinkedHashSet<>(other.entityZones);
        s.matchWord = other.matchWord;
        return s;
    }

    public String getNameKey() {
        return nameKey;
    }

    private EntityZone firstZone() {
        return entityZones.isEmpty() ? null : entityZones.iterator().next();
    }

    @Override
    public int getPropertyId() {
        EntityZone zone = firstZone();
        return zone == null ? -1 : zone.getPropertyId();
    }

    @Override
    public int getBuildingId() {
        EntityZone zone = firstZone();
        return zone == null ? -1 : zone.getBuildingId();
    }

    @Override
    public int getFloorId() {
        EntityZone zone = firstZone();
        return zone == null ? -1 : zone.getFloorId();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getCategoryName() {
        return categoryName;
    }

    @Override
    public String getCategoryUid() {
        return categoryUid;
    }

    @Override
    public Set<String> getCategoryTags() {
        return categoryTags;
    }

    @Override
    public Set<String> getCategoryTagUIDs() {
        return categoryTagUIDs;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String getAggregateKeywords() {
        return aggregateKeywords;
    }

    @Override
    public void getLocations(CoreApi coreApi, Consumer<List<MercatorZone>> mercatorZonesListener) {
        List<MercatorZone> locations = new ArrayList<>();
        for (EntityZone zone : entityZones) {
            MercatorZone location = zone.getLocation();
            if (location == null) {
                Entity entity = coreApi.properties().getCachedEntity(zone);
                location = entity != null ? entity.getLocation() : null;
            }
            if (location != null) locations.add(location);
        }
        mercatorZonesListener.accept(locations);
    }

    @Override
    public MercatorZoneVector getLocations() {
        MercatorZoneVector locations = new MercatorZoneVector();
        for (EntityZone zone : entityZones) {
            if (zone.getLocation() != null) locations.add(zone.getLocation());
        }
        return locations;
    }

    /** The zones; the set may be changed. */
    @Override
    public Set<EntityZone> getEntityZones() {
        return entityZones;
    }

    @Override
    public void setMatchWord(String word) {
        matchWord = word;
    }

    @Override
    public String getMatchWord() {
        return matchWord;
    }
}
