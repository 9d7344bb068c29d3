/*
 * Keeps a typed reference to the single title view of a floor selector list item, found by id when
 * the binding is built over the item's root view.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.calvitia.ui.R;

/**
 * Binding of layout map_floor_selector_item (written in the data-binding compiler's style).
 */
public class MapFloorSelectorItemBinding extends ViewsBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Uses slot 1 because slot 0 of the lookup array holds the root.
        sViewsWithIds.put(R.id.selectorItemTitle, 1);
    }

    @NonNull
    public final TextView selectorItemTitle;

    public MapFloorSelectorItemBinding(DataBindingComponent bindingComponent, View root) {
        // An array of 2 holds the root and the title.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private MapFloorSelectorItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        selectorItemTitle = (TextView) bindings[1];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Scheduled only after the title field is assigned.
        invalidateAll();
    }
}
