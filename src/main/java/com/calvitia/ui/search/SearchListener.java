package com.calvitia.ui.search;

/**
 * Handed in by the host app: search results that the map screen itself doesn't show.
 */
public interface SearchListener {
    void onCrossPropertySearchEntityGroupSelected(EntityGroup entityGroup);

    void onAlertSelected(String entityId);

    void onFeedItemSelected(String id);
}
