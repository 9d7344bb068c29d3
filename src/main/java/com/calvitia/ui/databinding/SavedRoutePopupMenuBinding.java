/*
 * Gives typed access to the four text views of saved_route_popup_menu. mapBindings fills a 5-slot
 * array for root, with viewRouteLayout, editRouteLayout, shareRouteLayout and deleteRouteLayout at
 * slots 1 to 4. The private constructor casts each slot to TextView, and slot 0 only has its tag
 * cleared.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.calvitia.ui.R;

/**
 * Binding of layout saved_route_popup_menu (written in the data-binding compiler's style).
 */
public class SavedRoutePopupMenuBinding extends ViewsBinding {
    /**
     * Each of these four ids is cast to TextView in the private constructor, so the view at each
     * must be a TextView.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.viewRouteLayout, 1);
        sViewsWithIds.put(R.id.editRouteLayout, 2);
        sViewsWithIds.put(R.id.shareRouteLayout, 3);
        sViewsWithIds.put(R.id.deleteRouteLayout, 4);
    }

    @NonNull
    public final TextView deleteRouteLayout;
    @NonNull
    public final TextView editRouteLayout;
    @NonNull
    public final TextView shareRouteLayout;
    @NonNull
    public final TextView viewRouteLayout;

    public SavedRoutePopupMenuBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private SavedRoutePopupMenuBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // Assignment order runs from slot 4 down to 1; only the slot index ties each field to its
        // view.
        deleteRouteLayout = (TextView) bindings[4];
        editRouteLayout = (TextView) bindings[2];
        shareRouteLayout = (TextView) bindings[3];
        viewRouteLayout = (TextView) bindings[1];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
