/*
 * Describes one row of search results: a type constant, display text, owning property id, an
 * optional icon given as URL or drawable resource, subtitles, and type-specific payloads the
 * adapter reads through package-private fields. Equality uses only type and text, the same pair
 * the recent-search cache builds its key from.
 */
package com.calvitia.ui.search;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvitia.map.map_overlay.MapOverlayItem;
import com.calvitia.positioning.coreObjects.SearchEntity;

import java.util.Objects;

public class SearchResultItem {

    /**
     * Fixed when the object is built and used to order recent searches newest first.
     */
    private final long timestamp = System.currentTimeMillis();
    String iconUrl;
    MapOverlayItem mapOverlayItem;
    public int iconDrawableRes;
    public String id;
    public int type;
    public String text;
    public String subTitle1;
    public String subTitle2;
    EntityGroup entityGroup;
    SearchEntity searchEntity;
    /**
     * Only set in the constructor; there is no setter.
     */
    private int propertyId;

    /**
     * Creates new item
     *
     * @param type  Must be one of {@link SearchResultItemType}
     * @param text  Provide friendly name for user to view
     * @param propertyId to be set
     */
    public SearchResultItem(int type, @NonNull String text, int propertyId) {
        this.type = type;
        this.text = text;
        this.propertyId = propertyId;
    }

    /**
     * Icon URL and drawable are mutually exclusive: setting one resets the other, so the adapter's
     * URL-first check sees only the latest.
     */
    public void setIconUrl(@NonNull String iconUrl) {
        this.iconUrl = iconUrl;
        // clear drawable
        this.iconDrawableRes = 0;
    }

    public void setIcon(int drawableRes) {
        this.iconDrawableRes = drawableRes;
        // clear url
        this.iconUrl = null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SearchResultItem that = (SearchResultItem) o;
        // Ignores id, icon, subtitles and propertyId, e.g. two STORE_IN_PROPERTY items named
        // "Cafe" in different properties are equal.
        return type == that.type && Objects.equals(text, that.text);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, keeping the two consistent.
        return Objects.hash(type, text);
    }

    public void setEntityGroup(EntityGroup entityGroup) {
        this.entityGroup = entityGroup;
    }

    public void setMapOverlayItem(MapOverlayItem mapOverlayItem) {
        this.mapOverlayItem = mapOverlayItem;
    }

    public void setSearchEntity(SearchEntity searchEntity) {
        this.searchEntity = searchEntity;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @NonNull
    @Override
    public String toString() {
        return "SearchResultItem{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", text='" + text + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", subTitle1='" + subTitle1 + '\'' +
                ", subTitle2='" + subTitle2 + '\'' +
                ", poi=" + entityGroup +
                ", searchEntity=" + searchEntity +
                ", timestamp=" + timestamp +
                '}';
    }
}
