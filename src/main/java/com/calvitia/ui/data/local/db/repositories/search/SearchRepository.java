package com.calvitia.ui.data.local.db.repositories.search;

import android.content.Context;

import com.calvitia.map.MapApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.BuildingData;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.coreObjects.SearchEntity;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The places of the selected property that can be searched, from the core's downloaded data.
 */
public class SearchRepository {
    private final Context context;
    private final MapApi mapApi;

    public SearchRepository(Context context, MapApi mapApi) {
        this.context = context.getApplicationContext();
        this.mapApi = mapApi;
    }

    /**
     * @param nameKey a name key, or a place's name
     * @return a copy of the selected property's search entity of that name key or name, with the
     * places of every building; null if there is none
     */
    public SearchEntity getSearchEntityByNameKey(String nameKey) {
        CoreApi coreApi = mapApi.getCoreApi();
        PropertyInfo property = coreApi.properties().getInfo(mapApi.data().getSelectedPropertyId());
        if (property == null || nameKey == null) {
            return null;
        }
        SearchEntity found = null;
        for (BuildingInfo building : property.getBuildingInfos().values()) {
            BuildingData data = coreApi.buildings().getCachedBuildingData(building.getBuildingId());
            if (data == null) {
                continue;
            }
            for (SearchEntity entity : data.getBuildingSearchEntities().getSearchEntityMap().values()) {
                if (nameKey.equals(entity.getNameKey()) || nameKey.equals(entity.getName())) {
                    if (found == null) {
                        found = SearchEntity.from(entity);
                    } else {
                        found.getEntityZones().addAll(entity.getEntityZones());
                    }
                }
            }
        }
        return found;
    }

    /**
     * @param categoryIds when not empty, only places in one of these categories (top level or sub
     *                    category) are found
     * @return copies of the property's places that {@link #matches} finds, one per name key with
     * the places of every building, by name
     */
    public List<SearchEntity> search(int propertyId, String query, Set<String> categoryIds) {
        CoreApi coreApi = mapApi.getCoreApi();
        PropertyInfo property = coreApi.properties().getInfo(propertyId);
        if (property == null) {
            return Collections.emptyList();
        }
        Map<String, SearchEntity> found = new LinkedHashMap<>();
        for (BuildingInfo building : property.getBuildingInfos().values()) {
            BuildingData data = coreApi.buildings().getCachedBuildingData(building.getBuildingId());
            if (data == null) {
                continue;
            }
            for (SearchEntity entity : data.getBuildingSearchEntities().getSearchEntityMap().values()) {
                if (!matches(entity, query, categoryIds)) {
                    continue;
                }
                SearchEntity copy = found.get(entity.getNameKey());
                if (copy == null) {
                    found.put(entity.getNameKey(), SearchEntity.from(entity));
                } else {
                    copy.getEntityZones().addAll(entity.getEntityZones());
                }
            }
        }
        List<SearchEntity> result = new ArrayList<>(found.values());
        result.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return result;
    }

    /**
     * Whether the place is in one of the categories (any, when there are none) and its name,
     * keywords, category or sub categories hold the query; a blank query matches every place.
     */
    public static boolean matches(SearchEntity entity, String query, Set<String> categoryIds) {
        if (!categoryIds.isEmpty() && !categoryIds.contains(entity.getCategoryUid())
                && entity.getCategoryTagUIDs().stream().noneMatch(categoryIds::contains)) {
            return false;
        }
        return contains(entity.getName(), query) || contains(entity.getAggregateKeywords(), query)
                || contains(entity.getCategoryName(), query)
                || entity.getCategoryTags().stream().anyMatch(tag -> contains(tag, query));
    }

    /** Whether the text holds the query, ignoring case and accents. */
    public static boolean contains(String text, String query) {
        return text != null && fold(text).contains(fold(query == null ? "" : query.trim()));
    }

    private static String fold(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
