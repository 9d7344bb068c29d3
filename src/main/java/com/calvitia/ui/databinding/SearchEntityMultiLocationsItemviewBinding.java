/*
 * Maps the multi-location search item's views onto typed fields: building name, floor, distance,
 * nearby-landmarks text and its progress bar. The public constructor has mapBindings fill a
 * six-slot array from the ID table. The private constructor casts each slot, including the root at
 * slot 0, into its field, then tags the root with this binding.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.calvitia.ui.R;

/**
 * Binding of layout search_entity_multi_locations_itemview (written in the data-binding compiler's style).
 */
public class SearchEntityMultiLocationsItemviewBinding extends ViewsBinding {
    private static final SparseIntArray sViewsWithIds;

    static {
        // IDs map to slots 1 to 5, and slot 0 is left for the root, which is why mapBindings is
        // asked for 6 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvBuildingName, 1);
        sViewsWithIds.put(R.id.tvFloorName, 2);
        sViewsWithIds.put(R.id.tvDistance, 3);
        sViewsWithIds.put(R.id.tvNearbyLandmarks, 4);
        sViewsWithIds.put(R.id.pbNearbyLandmarks, 5);
    }

    @NonNull
    public final ConstraintLayout clExploreNavigationOptionItem;
    @NonNull
    public final ProgressBar pbNearbyLandmarks;
    @NonNull
    public final TextView tvBuildingName;
    @NonNull
    public final TextView tvDistance;
    @NonNull
    public final TextView tvFloorName;
    @NonNull
    public final TextView tvNearbyLandmarks;

    public SearchEntityMultiLocationsItemviewBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private SearchEntityMultiLocationsItemviewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // The root layout itself, taken from slot 0 rather than found by ID.
        clExploreNavigationOptionItem = (ConstraintLayout) bindings[0];
        pbNearbyLandmarks = (ProgressBar) bindings[5];
        tvBuildingName = (TextView) bindings[1];
        tvDistance = (TextView) bindings[3];
        tvFloorName = (TextView) bindings[2];
        tvNearbyLandmarks = (TextView) bindings[4];
        ((View) bindings[0]).setTag(null);
        // Tags the root with this binding after the binding tag on slot 0 is cleared.
        setRootTag(root);
        invalidateAll();
    }
}
