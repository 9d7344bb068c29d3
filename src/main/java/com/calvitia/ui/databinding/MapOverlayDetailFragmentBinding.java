/*
 * Gives typed access to the seven views of a map overlay detail panel, including its root
 * LinearLayout, found in one walk of the view tree. clMapOverlay is the root itself, read from
 * slot 0 rather than looked up by id. The static inflate method inflates the layout with the
 * default binding component and returns this binding.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout map_overlay_detail_fragment (written in the data-binding compiler's style).
 */
public class MapOverlayDetailFragmentBinding extends ViewsBinding {
    /**
     * Declared without an initializer. final allows exactly one assignment, which the static block
     * below performs.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvTitle, 1);
        sViewsWithIds.put(R.id.tvSubtitle1, 2);
        sViewsWithIds.put(R.id.tvSubTitle2a, 3);
        sViewsWithIds.put(R.id.tvSubTitle2b, 4);
        sViewsWithIds.put(R.id.btnNavigate, 5);
        sViewsWithIds.put(R.id.btnAddToItinerary, 6);
    }

    @NonNull
    public final Button btnAddToItinerary;
    @NonNull
    public final Button btnNavigate;
    @NonNull
    public final LinearLayout clMapOverlay;
    @NonNull
    public final TextView tvSubtitle1;
    @NonNull
    public final TextView tvSubTitle2a;
    @NonNull
    public final TextView tvSubTitle2b;
    @NonNull
    public final TextView tvTitle;

    public MapOverlayDetailFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // Size 7 holds the root at slot 0 and the six id-mapped views at slots 1 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private MapOverlayDetailFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // Fields are assigned in name order, not slot order. Each still reads the slot its id was
        // given above; for example, btnAddToItinerary reads slot 6.
        btnAddToItinerary = (Button) bindings[6];
        btnNavigate = (Button) bindings[5];
        // Slot 0 is the root view stored by mapBindings. It must be a LinearLayout in the layout,
        // or this cast fails.
        clMapOverlay = (LinearLayout) bindings[0];
        tvSubtitle1 = (TextView) bindings[2];
        tvSubTitle2a = (TextView) bindings[3];
        tvSubTitle2b = (TextView) bindings[4];
        tvTitle = (TextView) bindings[1];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static MapOverlayDetailFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes the app-wide default component explicitly, since this overload takes no component
        // argument. The explicit type argument fixes the return type of the generic
        // inflateInternal.
        return ViewDataBinding.<MapOverlayDetailFragmentBinding>inflateInternal(inflater, R.layout.map_overlay_detail_fragment, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }
}
