/*
 * Binding for layout_search_fragment, exposing the views of a pre-search area (location text, tag
 * flow, recent-searches list and its empty message) and of search results (list and empty
 * message). sViewsWithIds gives each of nine view ids a slot from 1 to 9, and the public
 * constructor has mapBindings fill a ten-slot array. The private constructor casts each slot to
 * its field, clears the tag of slot 0, sets the root tag and calls invalidateAll.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;

/**
 * Binding of layout layout_search_fragment (written in the data-binding compiler's style).
 */
public class LayoutSearchFragmentBinding extends ViewsBinding {
    /**
     * Slots run from 1 to 9, so the array size 10 in the constructor is the highest slot plus one.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.filteredCategoriesFlow, 1);
        sViewsWithIds.put(R.id.preSearchContainer, 2);
        sViewsWithIds.put(R.id.myLocation, 3);
        sViewsWithIds.put(R.id.tvTitleTags, 4);
        sViewsWithIds.put(R.id.tagsContainer, 5);
        sViewsWithIds.put(R.id.emptyRecentSearchesError, 6);
        sViewsWithIds.put(R.id.rvRecentSearches, 7);
        sViewsWithIds.put(R.id.rvSearchResults, 8);
        sViewsWithIds.put(R.id.emptySearchResultsError, 9);
    }

    @NonNull
    public final TextView emptyRecentSearchesError;
    @NonNull
    public final TextView emptySearchResultsError;
    @NonNull
    public final Flow filteredCategoriesFlow;
    @NonNull
    public final TextView myLocation;
    @NonNull
    public final ConstraintLayout preSearchContainer;
    @NonNull
    public final RecyclerView rvRecentSearches;
    @NonNull
    public final RecyclerView rvSearchResults;
    @NonNull
    public final Flow tagsContainer;
    @NonNull
    public final TextView tvTitleTags;

    public LayoutSearchFragmentBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }

    private LayoutSearchFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // Fields are assigned in name order, not slot order, so each index must be checked against
        // sViewsWithIds. For example, emptyRecentSearchesError is slot 6 and
        // emptySearchResultsError is slot 9.
        emptyRecentSearchesError = (TextView) bindings[6];
        emptySearchResultsError = (TextView) bindings[9];
        filteredCategoriesFlow = (Flow) bindings[1];
        myLocation = (TextView) bindings[3];
        preSearchContainer = (ConstraintLayout) bindings[2];
        rvRecentSearches = (RecyclerView) bindings[7];
        rvSearchResults = (RecyclerView) bindings[8];
        tagsContainer = (Flow) bindings[5];
        tvTitleTags = (TextView) bindings[4];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
