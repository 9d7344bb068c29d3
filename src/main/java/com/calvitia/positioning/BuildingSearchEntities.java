/*
 * Wraps one building's search entities keyed by string. The getter returns the very map given to
 * the constructor, so a change through either reference shows in both.
 */
package com.calvitia.positioning;

import com.calvitia.positioning.coreObjects.SearchEntity;

import java.util.Map;

/**
 * The search entities of one building, by name key.
 */
public class BuildingSearchEntities {
    private final Map<String, SearchEntity> searchEntityMap;

    public BuildingSearchEntities(Map<String, SearchEntity> searchEntityMap) {
        this.searchEntityMap = searchEntityMap;
    }

    public Map<String, SearchEntity> getSearchEntityMap() {
        return searchEntityMap;
    }
}
