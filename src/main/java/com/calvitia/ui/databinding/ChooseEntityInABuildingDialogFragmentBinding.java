/*
 * Holds the views of the dialog that lists a building's entities: a logo, the property name, a
 * location count and a RecyclerView. The public constructor collects five slots with mapBindings
 * and the private one casts them. The fields follow name order, while the slots follow
 * sViewsWithIds.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;

/**
 * Binding of layout choose_entity_in_a_building_dialog_fragment (written in the data-binding compiler's style).
 */
public class ChooseEntityInABuildingDialogFragmentBinding extends ViewsBinding {
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivExploreLocationOptionLogo, 1);
        sViewsWithIds.put(R.id.tvExploreLocationPropertyName, 2);
        sViewsWithIds.put(R.id.tvExploreLocationOptionNumLocations, 3);
        sViewsWithIds.put(R.id.rvExploreLocationOptionList, 4);
    }

    @NonNull
    public final ImageView ivExploreLocationOptionLogo;
    @NonNull
    public final RecyclerView rvExploreLocationOptionList;
    @NonNull
    public final TextView tvExploreLocationOptionNumLocations;
    @NonNull
    public final TextView tvExploreLocationPropertyName;

    public ChooseEntityInABuildingDialogFragmentBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private ChooseEntityInABuildingDialogFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        ivExploreLocationOptionLogo = (ImageView) bindings[1];
        // The list sits in slot 4 even though its field comes second. Each cast must use the index
        // put in the static map, not the field's position, or the cast would meet a view of
        // another type and fail.
        rvExploreLocationOptionList = (RecyclerView) bindings[4];
        tvExploreLocationOptionNumLocations = (TextView) bindings[3];
        tvExploreLocationPropertyName = (TextView) bindings[2];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
