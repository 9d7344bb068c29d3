/*
 * Gives typed access to the two buttons of map_wayfinding_fragment. mapBindings fills a 3-slot
 * array for root, placing btnCancel at 1 and btnSetLocation at 2 as sViewsWithIds says, and the
 * private constructor casts those slots to Button.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.calvitia.ui.R;

/**
 * Binding of layout map_wayfinding_fragment (written in the data-binding compiler's style).
 */
public class MapWayfindingFragmentBinding extends ViewsBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.btnCancel, 1);
        sViewsWithIds.put(R.id.btnSetLocation, 2);
    }

    @NonNull
    public final Button btnCancel;
    @NonNull
    public final Button btnSetLocation;

    public MapWayfindingFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // 3 slots are slot 0, whose tag is cleared, plus the two mapped indices 1 and 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private MapWayfindingFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        btnCancel = (Button) bindings[1];
        btnSetLocation = (Button) bindings[2];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
