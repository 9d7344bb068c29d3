/*
 * Gives typed access to the root LinearLayout and three child views of
 * route_preview_top_fragment_item_view. Unlike the other data bindings in this package, it keeps
 * slot 0 of the 4-slot array from mapBindings as the segmentParent field. sViewsWithIds maps the
 * two image views and the text to slots 1 to 3.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.calvitia.ui.R;

/**
 * Binding of layout route_preview_top_fragment_item_view (written in the data-binding compiler's style).
 */
public class RoutePreviewTopFragmentItemViewBinding extends ViewsBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.segmentLeftDot, 1);
        sViewsWithIds.put(R.id.segmentDot, 2);
        sViewsWithIds.put(R.id.segmentInfo, 3);
    }

    @NonNull
    public final LinearLayout segmentParent;
    @NonNull
    public final ImageView segmentLeftDot;
    @NonNull
    public final ImageView segmentDot;
    @NonNull
    public final TextView segmentInfo;

    public RoutePreviewTopFragmentItemViewBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private RoutePreviewTopFragmentItemViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // Slot 0 is read directly with no map entry, so the view there must be a LinearLayout or
        // this cast throws ClassCastException.
        segmentParent = (LinearLayout) bindings[0];
        segmentLeftDot = (ImageView) bindings[1];
        segmentDot = (ImageView) bindings[2];
        segmentInfo = (TextView) bindings[3];
        // The tag is cleared through the field rather than by a fresh cast of slot 0, and both
        // name the same view.
        segmentParent.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
