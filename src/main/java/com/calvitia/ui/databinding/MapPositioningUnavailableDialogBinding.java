/*
 * Keeps typed references to the header, message and close button of a notice dialog, found by id
 * in one pass over the root view. No binding variables are declared here.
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
 * Binding of layout map_positioning_unavailable_dialog (written in the data-binding compiler's style).
 */
public class MapPositioningUnavailableDialogBinding extends ViewsBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Header, message and button take slots 1 to 3; slot 0 is the root.
        sViewsWithIds.put(R.id.tvNotifyingHeader, 1);
        sViewsWithIds.put(R.id.tvNotifyingMessage, 2);
        sViewsWithIds.put(R.id.btnClose, 3);
    }

    @NonNull
    public final TextView tvNotifyingHeader;
    @NonNull
    public final TextView tvNotifyingMessage;
    @NonNull
    public final Button btnClose;

    public MapPositioningUnavailableDialogBinding(DataBindingComponent bindingComponent, View root) {
        // The array size 4 is one more than the highest slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private MapPositioningUnavailableDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        tvNotifyingHeader = (TextView) bindings[1];
        tvNotifyingMessage = (TextView) bindings[2];
        // Other bindings have a field with the same name, but this one is separate and reads this
        // layout's own slot 3.
        btnClose = (Button) bindings[3];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Called last so the three fields are set before any rebind.
        invalidateAll();
    }
}
