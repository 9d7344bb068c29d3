/*
 * Gives typed access to five views of multi_locations_searchable_dialog_fragment: an image, two
 * texts, a button and a RecyclerView. The public constructor has mapBindings fill a 6-slot array
 * for root, using sViewsWithIds to fix each view's slot. The private constructor then casts slots
 * 1 to 5 into the final fields. Slot 0 is unmapped and only has its tag cleared.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;

/**
 * Binding of layout multi_locations_searchable_dialog_fragment (written in the data-binding compiler's style).
 */
public class MultiLocationsSearchableDialogFragmentBinding extends ViewsBinding {
    /**
     * Indices follow the put calls, not field order: ivExploreLocationOptionLogo is 1 while
     * btnNavigateClosestLocation is 4.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivExploreLocationOptionLogo, 1);
        sViewsWithIds.put(R.id.tvExploreLocationPropertyName, 2);
        sViewsWithIds.put(R.id.tvExploreLocationOptionNumLocations, 3);
        sViewsWithIds.put(R.id.btnNavigateClosestLocation, 4);
        sViewsWithIds.put(R.id.rvExploreLocationOptionList, 5);
    }

    @NonNull
    public final Button btnNavigateClosestLocation;
    @NonNull
    public final ImageView ivExploreLocationOptionLogo;
    @NonNull
    public final RecyclerView rvExploreLocationOptionList;
    @NonNull
    public final TextView tvExploreLocationOptionNumLocations;
    @NonNull
    public final TextView tvExploreLocationPropertyName;

    public MultiLocationsSearchableDialogFragmentBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private MultiLocationsSearchableDialogFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // Fields are set in name order, but each reads the slot its id was given in sViewsWithIds.
        // Changing an index in the map means changing the matching read here.
        btnNavigateClosestLocation = (Button) bindings[4];
        ivExploreLocationOptionLogo = (ImageView) bindings[1];
        rvExploreLocationOptionList = (RecyclerView) bindings[5];
        tvExploreLocationOptionNumLocations = (TextView) bindings[3];
        tvExploreLocationPropertyName = (TextView) bindings[2];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
