/*
 * Holds typed references to the five views of the location chooser dialog, looked up once when the
 * binding is built. The public constructor walks the root view with the id table. The private one
 * then casts each array slot to its view type and attaches the binding to the root. No binding
 * variables are declared here, so callers set the views' contents through these fields.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;

/**
 * Binding of layout location_chooser_dialog (written in the data-binding compiler's style).
 */
public class LocationChooserDialogBinding extends ViewsBinding {
    /**
     * Maps each view id in the layout to its slot in the array that mapBindings fills. Slot 0 is
     * kept for the root view, so numbering starts at 1.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.ibClose, 1);
        sViewsWithIds.put(R.id.tvDialogMessage, 2);
        sViewsWithIds.put(R.id.svSearchLocation, 3);
        sViewsWithIds.put(R.id.rvLocationList, 4);
        sViewsWithIds.put(R.id.btnSetLocationManually, 5);
    }

    @NonNull
    public final Button ibClose;
    @NonNull
    public final TextView tvDialogMessage;
    @NonNull
    public final SearchView svSearchLocation;
    @NonNull
    public final RecyclerView rvLocationList;
    @NonNull
    public final Button btnSetLocationManually;

    public LocationChooserDialogBinding(DataBindingComponent bindingComponent, View root) {
        // The size 6 must exceed the highest slot in sViewsWithIds, which is 5; a slot of 6 or
        // more would not fit the array. Null is passed because the layout has no included layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private LocationChooserDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // Each cast must match the view type the layout declares for that id, or a
        // ClassCastException is thrown here.
        ibClose = (Button) bindings[1];
        tvDialogMessage = (TextView) bindings[2];
        svSearchLocation = (SearchView) bindings[3];
        rvLocationList = (RecyclerView) bindings[4];
        btnSetLocationManually = (Button) bindings[5];
        ((View) bindings[0]).setTag(null);
        // Stores this binding on the root view so it can be found again from the view. It runs
        // after the root's layout tag has been cleared.
        setRootTag(root);
        // Comes last so every view field is assigned before the first rebind is scheduled.
        invalidateAll();
    }
}
