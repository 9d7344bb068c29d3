/*
 * Models a route stop that is exactly one of: current location, empty stop, search entity, tag or
 * map overlay. The private constructor forces creation through the factories, each of which sets
 * one kind and its display name. getSearchable turns the place kinds into one ISearchable;
 * property and building ids are read through it. copy is shallow, and equals and hashCode define
 * when two stops count as the same.
 */
package com.calvitia.ui.models.beans.map;

import android.content.res.Resources;

import com.calvitia.map.map_overlay.MapOverlayItem;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.ui.R;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;

import java.util.Objects;

/**
 * One stop of the itinerary: the user's current location, a place (search entity), a tag, a map
 * overlay, or an empty stop still to be chosen. Kept as JSON in the preferences.
 */
public class ItineraryItem {
    /**
     * Defaults to "" so an empty stop has a name, though a factory argument can still set null.
     */
    private String name = "";
    private boolean currentLocation;
    private boolean emptyStop;
    private SearchEntity searchEntity;
    private Tag tag;
    private MapOverlayItem mapOverlayItem;

    /**
     * Private so each stop starts from a factory with a consistent kind.
     */
    private ItineraryItem() {
    }

    public static ItineraryItem createFromCurrentLocation(Resources resources) {
        // The displayed name comes from a resource, so it follows the app's language.
        return createFromCurrentLocation(resources.getString(R.string.plan_my_route_my_location));
    }

    public static ItineraryItem createFromCurrentLocation(String name) {
        ItineraryItem item = new ItineraryItem();
        item.name = name;
        item.currentLocation = true;
        return item;
    }

    public static ItineraryItem createEmptyStop() {
        ItineraryItem item = new ItineraryItem();
        item.emptyStop = true;
        return item;
    }

    public static ItineraryItem createFromTag(Tag tag) {
        ItineraryItem item = new ItineraryItem();
        item.name = tag.getName();
        item.tag = tag;
        return item;
    }

    public static ItineraryItem createFromSearchEntity(SearchEntity searchEntity) {
        ItineraryItem item = new ItineraryItem();
        item.name = searchEntity.getName();
        item.searchEntity = searchEntity;
        return item;
    }

    public static ItineraryItem createFromMapOverlayItem(MapOverlayItem mapOverlayItem) {
        ItineraryItem item = new ItineraryItem();
        item.name = mapOverlayItem.getTooltip();
        item.mapOverlayItem = mapOverlayItem;
        return item;
    }

    /**
     * Shallow copy: the new item shares the same SearchEntity, Tag and MapOverlayItem objects, so
     * changing one of them changes both stops.
     */
    public static ItineraryItem copy(ItineraryItem other) {
        ItineraryItem item = new ItineraryItem();
        item.name = other.name;
        item.currentLocation = other.currentLocation;
        item.emptyStop = other.emptyStop;
        item.searchEntity = other.searchEntity;
        item.tag = other.tag;
        item.mapOverlayItem = other.mapOverlayItem;
        return item;
    }

    /** Never null: "" for an empty stop. */
    public String getName() {
        // Guards against a null passed to a factory or read back from stored JSON.
        return name == null ? "" : name;
    }

    public boolean isCurrentLocation() {
        return currentLocation;
    }

    public boolean isEmptyStop() {
        return emptyStop;
    }

    /** The place of this stop: its search entity, else its tag, else a tag at its map overlay's spot, else null. */
    public ISearchable getSearchable() {
        // For an overlay stop a new Tag is built on every call, so two calls never return the same
        // object.
        return searchEntity != null ? searchEntity : tag != null ? tag
                : mapOverlayItem != null ? new Tag(Tag.TAG_TYPE_1, mapOverlayItem.getTooltip(), mapOverlayItem.getMercatorZone()) : null;
    }

    public SearchEntity getSearchEntity() {
        return searchEntity;
    }

    public void setSearchEntity(SearchEntity searchEntity) {
        this.searchEntity = searchEntity;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    public int getPropertyId() {
        // Current-location and empty stops have none of the three places set, so they get -1 here
        // and in getBuildingId.
        ISearchable searchable = getSearchable();
        if (searchable != null) {
            return searchable.getPropertyId();
        }
        return mapOverlayItem != null ? mapOverlayItem.getPropertyId() : -1;
    }

    public int getBuildingId() {
        ISearchable searchable = getSearchable();
        if (searchable != null) {
            return searchable.getBuildingId();
        }
        return mapOverlayItem != null ? mapOverlayItem.getBuildingId() : -1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ItineraryItem)) {
            return false;
        }
        ItineraryItem other = (ItineraryItem) o;
        // Overlay stops are compared only by flags, name and property, so two overlays with the
        // same tooltip in one property count as equal. Tags are compared by id, search entities by
        // their zones.
        return currentLocation == other.currentLocation && emptyStop == other.emptyStop
                && getName().equals(other.getName())
                && getPropertyId() == other.getPropertyId()
                && Objects.equals(searchEntity == null ? null : searchEntity.getEntityZones(),
                        other.searchEntity == null ? null : other.searchEntity.getEntityZones())
                && Objects.equals(tag == null ? null : tag.id, other.tag == null ? null : other.tag.id);
    }

    @Override
    public int hashCode() {
        // Uses only values that equals also compares, so equal stops always hash alike.
        return Objects.hash(currentLocation, emptyStop, getName(), getPropertyId());
    }
}
