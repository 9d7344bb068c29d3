/*
 * Models one end point of a route plan, built from a SearchEntity, copied from another item, or
 * made from a bare name. The name drives toString, equals and hashCode, so items with matching
 * names are treated as the same in collections and show the same text in list displays.
 */
package com.calvitia.ui.models.internal;

import androidx.annotation.Nullable;

import com.calvitia.positioning.coreObjects.SearchEntity;

public class PlanMyRouteItem {
    private Integer propertyId = null;
    private Integer buildingId = null;
    private String name = "";
    private SearchEntity searchEntity = null;

    /**
     * A null entity leaves both ids null, the entity null and the name empty.
     */
    public PlanMyRouteItem(@Nullable SearchEntity searchEntity) {
        if (searchEntity != null) {
            this.searchEntity = searchEntity;
            this.buildingId = searchEntity.getBuildingId();
            this.propertyId = searchEntity.getPropertyId();
            this.name = searchEntity.getName();
        }
    }

    /**
     * The entity goes through SearchEntity.from rather than being assigned directly; a source with
     * no entity yields a new empty SearchEntity.
     */
    public PlanMyRouteItem(PlanMyRouteItem item) {
        this.propertyId = item.getPropertyId();
        this.buildingId = item.getBuildingId();
        this.name = item.getName();
        this.searchEntity = item.getSearchEntity() != null
                ? SearchEntity.from(item.getSearchEntity()) : new SearchEntity();
    }

    /**
     * Name-only items get an empty entity and building id -1, while the property id stays null.
     */
    public PlanMyRouteItem(String name) {
        this.name = name;
        this.searchEntity = new SearchEntity();
        this.buildingId = -1;
    }

    public Integer getPropertyId() {
        return this.propertyId;
    }
    public Integer getBuildingId() {
        return this.buildingId;
    }

    public String getName() {
        return this.name;
    }
    public void setName(String name){ this.name = name; }

    public SearchEntity getSearchEntity() {
        return this.searchEntity;
    }
    public void setSearchEntity(SearchEntity searchEntity) {
        this.searchEntity = searchEntity;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Matching names make two items equal; otherwise equality falls back to identity.
     */
    @Override
    public boolean equals(Object o) {
        if (null == o) {
            return false;
        }
        if (((PlanMyRouteItem)o).getName().equals(this.getName())) {
            return true;
        } else {
            return super.equals(o);
        }
    }

    /**
     * Follows equals: items with equal names hash alike.
     */
    @Override
    public int hashCode() {
        return this.name == null ? 0 : this.name.hashCode();
    }
}
