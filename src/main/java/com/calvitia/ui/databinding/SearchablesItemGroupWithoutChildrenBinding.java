/*
 * Maps a searchables group row without children, with logo, title, building text and a view
 * button, onto typed fields. The public constructor sizes the array at five, and mapBindings fills
 * it from the ID table. The private constructor casts slots 1 to 4 into fields before tagging the
 * root with this binding.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.calvitia.ui.R;

/**
 * Binding of layout searchables_item_group_without_children (written in the data-binding compiler's style).
 */
public class SearchablesItemGroupWithoutChildrenBinding extends ViewsBinding {
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot numbers here must match the indexes read in the private constructor; slot 0 stays
        // the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.exploreItemLogo, 1);
        sViewsWithIds.put(R.id.exploreItemTitle, 2);
        sViewsWithIds.put(R.id.exploreItemBuilding, 3);
        sViewsWithIds.put(R.id.btnView, 4);
    }

    @NonNull
    public final Button btnView;
    @NonNull
    public final TextView exploreItemBuilding;
    @NonNull
    public final ImageView exploreItemLogo;
    @NonNull
    public final TextView exploreItemTitle;

    public SearchablesItemGroupWithoutChildrenBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private SearchablesItemGroupWithoutChildrenBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        btnView = (Button) bindings[4];
        exploreItemBuilding = (TextView) bindings[3];
        exploreItemLogo = (ImageView) bindings[1];
        exploreItemTitle = (TextView) bindings[2];
        ((View) bindings[0]).setTag(null);
        // Replaces the cleared tag on the root with this binding.
        setRootTag(root);
        invalidateAll();
    }
}
