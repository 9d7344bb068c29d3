/*
 * Maps a child row of the searchables list, a title and an action button, onto typed fields.
 * mapBindings fills three slots (the root plus two ID-matched views), and the private constructor
 * casts them and tags the root with this binding.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.calvitia.ui.R;

/**
 * Binding of layout searchables_item_child (written in the data-binding compiler's style).
 */
public class SearchablesItemChildBinding extends ViewsBinding {
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 1 and 2 hold the two IDs; slot 0 is the root, hence a size of 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.exploreItemTitle, 1);
        sViewsWithIds.put(R.id.btnAction, 2);
    }

    @NonNull
    public final Button btnAction;
    @NonNull
    public final TextView exploreItemTitle;

    public SearchablesItemChildBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private SearchablesItemChildBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        btnAction = (Button) bindings[2];
        exploreItemTitle = (TextView) bindings[1];
        ((View) bindings[0]).setTag(null);
        // The root's binding tag is cleared first, then replaced with this binding.
        setRootTag(root);
        invalidateAll();
    }
}
