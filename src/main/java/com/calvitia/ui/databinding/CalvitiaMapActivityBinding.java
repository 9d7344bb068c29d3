/*
 * Exposes the map activity layout's two frame containers and its progress bar as typed fields.
 * mapBindings fills a four-slot array from the root, with slot 0 the root and slots 1 to 3 taken
 * from sViewsWithIds, and the private constructor reads each slot once.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.calvitia.ui.R;

/**
 * Binding of layout calvitia_map_activity (written in the data-binding compiler's style).
 */
public class CalvitiaMapActivityBinding extends ViewsBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.flBaseMap, 1);
        sViewsWithIds.put(R.id.flMapUi, 2);
        sViewsWithIds.put(R.id.progressBar, 3);
    }

    @NonNull
    public final FrameLayout flBaseMap;
    @NonNull
    public final FrameLayout flMapUi;
    @NonNull
    public final ProgressBar progressBar;

    public CalvitiaMapActivityBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    /**
     * Clears the layout tag that mapBindings read from the root, stores this binding on the root
     * with setRootTag, and marks every binding dirty so the first rebind runs.
     */
    private CalvitiaMapActivityBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        flBaseMap = (FrameLayout) bindings[1];
        flMapUi = (FrameLayout) bindings[2];
        progressBar = (ProgressBar) bindings[3];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
