package com.calvitia.ui.data.local.db.repositories.search;

import android.content.Context;

import com.calvitia.map.MapApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.BuildingData;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.coreObjects.SearchEntity;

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
}
