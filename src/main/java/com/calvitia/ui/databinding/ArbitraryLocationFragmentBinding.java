/*
 * Binds the layout's title, subtitle and navigate button into typed fields. The public constructor
 * has mapBindings fill a four-slot array, with slot 0 the root and slots 1 to 3 the views whose
 * ids sViewsWithIds maps, and the private constructor casts each slot to its field.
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
 * Binding of layout arbitrary_location_fragment (written in the data-binding compiler's style).
 */
public class ArbitraryLocationFragmentBinding extends ViewsBinding {
    /**
     * Maps each view id to its slot in the bindings array, and these slot numbers must match the
     * casts in the private constructor.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tvTitle, 1);
        sViewsWithIds.put(R.id.tvSubtitle, 2);
        sViewsWithIds.put(R.id.btnNavigate, 3);
    }

    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final TextView tvSubtitle;
    @NonNull
    public final Button btnNavigate;

    public ArbitraryLocationFragmentBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private ArbitraryLocationFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        tvTitle = (TextView) bindings[1];
        tvSubtitle = (TextView) bindings[2];
        btnNavigate = (Button) bindings[3];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
