/*
 * Keeps typed references to three text views and a button of a property information panel, each
 * found by id in one pass over the root view.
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
 * Binding of layout map_property_info_fragment (written in the data-binding compiler's style).
 */
public class MapPropertyInfoFragmentBinding extends ViewsBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // These slot numbers must match the indices read in the private constructor; slot 0 is
        // reserved for the root.
        sViewsWithIds.put(R.id.tvPropertyName, 1);
        sViewsWithIds.put(R.id.tvBuildingName, 2);
        sViewsWithIds.put(R.id.tvfloorName, 3);
        sViewsWithIds.put(R.id.navigateBtn, 4);
    }

    @NonNull
    public final TextView tvPropertyName;
    @NonNull
    public final TextView tvBuildingName;
    @NonNull
    public final TextView tvfloorName;
    @NonNull
    public final Button navigateBtn;

    public MapPropertyInfoFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // Five slots hold the root plus four views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private MapPropertyInfoFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        tvPropertyName = (TextView) bindings[1];
        tvBuildingName = (TextView) bindings[2];
        tvfloorName = (TextView) bindings[3];
        // All four casts are checked at runtime. If the layout changes a view's type, this
        // constructor throws ClassCastException.
        navigateBtn = (Button) bindings[4];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
