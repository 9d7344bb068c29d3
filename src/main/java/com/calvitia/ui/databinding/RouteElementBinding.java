/*
 * Gives typed access to five text views of route_element. mapBindings fills a 6-slot array for
 * root with tvFromLabel, tvFrom, tvFromStartMsg, tvToLabel and tvTo at slots 1 to 5. The private
 * constructor casts them in that order, and slot 0 only has its tag cleared.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.calvitia.ui.R;

/**
 * Binding of layout route_element (written in the data-binding compiler's style).
 */
public class RouteElementBinding extends ViewsBinding {
    /**
     * The same five ids sit at slots 2 to 6 in RoutePreviewTopFragmentBinding, so indices are
     * local to each binding's own map.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tvFromLabel, 1);
        sViewsWithIds.put(R.id.tvFrom, 2);
        sViewsWithIds.put(R.id.tvFromStartMsg, 3);
        sViewsWithIds.put(R.id.tvToLabel, 4);
        sViewsWithIds.put(R.id.tvTo, 5);
    }

    @NonNull
    public final TextView tvFromLabel;
    @NonNull
    public final TextView tvFrom;
    @NonNull
    public final TextView tvFromStartMsg;
    @NonNull
    public final TextView tvToLabel;
    @NonNull
    public final TextView tvTo;

    public RouteElementBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private RouteElementBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        tvFromLabel = (TextView) bindings[1];
        tvFrom = (TextView) bindings[2];
        tvFromStartMsg = (TextView) bindings[3];
        tvToLabel = (TextView) bindings[4];
        tvTo = (TextView) bindings[5];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
