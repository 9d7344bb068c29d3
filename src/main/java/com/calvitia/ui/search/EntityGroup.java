package com.calvitia.ui.search;

import com.calvitia.positioning.coreObjects.SearchEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Search entities found under one name, possibly in several properties; plain data, kept as JSON
 * with the recent searches.
 */
public class EntityGroup {
    public List<SearchEntity> entities = new ArrayList<>();
}
