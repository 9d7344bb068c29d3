/*
 * Gives typed access to three text views and one button of navigation_mode_bottom_fragment.
 * mapBindings returns a 5-slot array for root, and sViewsWithIds puts tvTime, tvDistance,
 * tvDestination and exitButton at slots 1 to 4 in that order. The private constructor casts each
 * slot to its field type.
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
 * Binding of layout navigation_mode_bottom_fragment (written in the data-binding compiler's style).
 */
public class NavigationModeBottomFragmentBinding extends ViewsBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tvTime, 1);
        sViewsWithIds.put(R.id.tvDistance, 2);
        sViewsWithIds.put(R.id.tvDestination, 3);
        sViewsWithIds.put(R.id.exitButton, 4);
    }

    @NonNull
    public final TextView tvTime;
    @NonNull
    public final TextView tvDistance;
    @NonNull
    public final TextView tvDestination;
    @NonNull
    public final Button exitButton;

    public NavigationModeBottomFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // 5 is slot 0 plus the four mapped indices; slot 0 is not read into a field and only has
        // its tag cleared.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private NavigationModeBottomFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        tvTime = (TextView) bindings[1];
        tvDistance = (TextView) bindings[2];
        tvDestination = (TextView) bindings[3];
        exitButton = (Button) bindings[4];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
