/*
 * Reacts to the recent-searches list emitted by the search view model. It switches the dialog
 * between the empty-history message and the recent list. When the dialog is picking a destination,
 * it first drops category, feed and map-overlay entries. The resulting list goes to both the
 * adapter and the map view model. It reads and writes the host fragment's binding, adapter and
 * view model fields directly, so the host must set those before the first callback.
 */
package com.calvitia.ui.search;

import android.view.View;

import androidx.lifecycle.Observer;

import java.util.List;
import java.util.stream.Collectors;

final class RecentSearchesObserver implements Observer<List<SearchResultItem>> {

    SearchDialogFragment host ;

    RecentSearchesObserver(SearchDialogFragment host) {this.host = host ; }

    @Override
    public void onChanged(List<SearchResultItem> searchResultItems) {
        // A null list changes nothing, so the views keep whatever visibility they already had.
        if (searchResultItems != null) {
            if (searchResultItems.isEmpty()) {
                host.binding.layoutSearchFragment.emptyRecentSearchesError.setVisibility(View.VISIBLE);
                host.binding.layoutSearchFragment.rvRecentSearches.setVisibility(View.GONE);
            } else {
                // selectADestination of 0 or more means destination-picking mode, so for example 0
                // filters the list and -1 shows it whole.
                if ( host.selectADestination >= 0 ) {
                    // drop item types that can't be a destination
                    final List<SearchResultItem> filteredList = searchResultItems.stream().filter( s -> isNotFiltered(s) ).collect(Collectors.toList()) ;
                    host.recentSearchAdapter.setData("", filteredList);
                    // The map view model gets the same filtered list the user sees, not the raw
                    // one.
                    host.mapViewModel.setRecentSearchItemsLiveData(filteredList);
                }
                else {
                    host.recentSearchAdapter.setData("", searchResultItems);
                    host.mapViewModel.setRecentSearchItemsLiveData(searchResultItems);
                }
                host.binding.layoutSearchFragment.emptyRecentSearchesError.setVisibility(View.GONE);
                host.binding.layoutSearchFragment.rvRecentSearches.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns false only for CATEGORY, FEED and MAP_OVERLAY items; every other type, ALERT
     * included, passes.
     */
    private boolean isNotFiltered(SearchResultItem item) {
        return ! ( (item.type == SearchResultItemType.CATEGORY)
                || (item.type == SearchResultItemType.FEED)
                || (item.type == SearchResultItemType.MAP_OVERLAY)
        ) ;
    }


}
