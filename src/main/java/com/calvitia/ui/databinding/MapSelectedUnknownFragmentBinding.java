/*
 * Gives typed access to the one button in map_selected_unknown_fragment. mapBindings returns a
 * 2-slot array, and the button comes from slot 1 as mapped in sViewsWithIds. Slot 0 only has its
 * tag cleared before setRootTag and invalidateAll run.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.calvitia.ui.R;

/**
 * Binding of layout map_selected_unknown_fragment (written in the data-binding compiler's style).
 */
public class MapSelectedUnknownFragmentBinding extends ViewsBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.selectedUnknownTagButton, 1);
    }

    @NonNull
    public final Button selectedUnknownTagButton;

    public MapSelectedUnknownFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // The count of 2 is slot 0 plus the single mapped index 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private MapSelectedUnknownFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        selectedUnknownTagButton = (Button) bindings[1];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
