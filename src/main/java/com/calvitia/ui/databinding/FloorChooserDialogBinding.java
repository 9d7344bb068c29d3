/*
 * Binds the floor chooser dialog's floor list and close button. A three-slot array from
 * mapBindings holds the root at 0, the RecyclerView at 1 and the button at 2, matching the ids in
 * sViewsWithIds.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;

/**
 * Binding of layout floor_chooser_dialog (written in the data-binding compiler's style).
 */
public class FloorChooserDialogBinding extends ViewsBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.rvFloorList, 1);
        sViewsWithIds.put(R.id.btnClose, 2);
    }

    @NonNull
    public final RecyclerView rvFloorList;
    @NonNull
    public final Button btnClose;

    public FloorChooserDialogBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    /**
     * Clears the root's tag once its slot has been read, then attaches this binding to the root
     * and invalidates every binding for the first pass.
     */
    private FloorChooserDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        rvFloorList = (RecyclerView) bindings[1];
        btnClose = (Button) bindings[2];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
