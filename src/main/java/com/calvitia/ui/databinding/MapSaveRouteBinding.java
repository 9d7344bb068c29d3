/*
 * Holds typed references to the five views of the map_save_route layout, found once when the
 * binding is built. The public constructor has mapBindings return a 6-slot array for root, using
 * sViewsWithIds to put each view id at a fixed index. The private constructor then casts slots 1
 * to 5 into the final fields. Slot 0 has no id entry and only gets its tag cleared before
 * setRootTag and invalidateAll run.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.calvitia.ui.R;

/**
 * Binding of layout map_save_route (written in the data-binding compiler's style).
 */
public class MapSaveRouteBinding extends ViewsBinding {
    /**
     * Each id's index here must equal the slot its field reads in the private constructor, such as
     * etRouteName at 3.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.clSaveRouteParent, 1);
        sViewsWithIds.put(R.id.btnClose, 2);
        sViewsWithIds.put(R.id.etRouteName, 3);
        sViewsWithIds.put(R.id.tvSaveRouteNameTxtCount, 4);
        sViewsWithIds.put(R.id.btnSaveRoute, 5);
    }

    @NonNull
    public final ImageButton btnClose;
    @NonNull
    public final Button btnSaveRoute;
    @NonNull
    public final ConstraintLayout clSaveRouteParent;
    @NonNull
    public final EditText etRouteName;
    @NonNull
    public final TextView tvSaveRouteNameTxtCount;

    public MapSaveRouteBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private MapSaveRouteBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        btnClose = (ImageButton) bindings[2];
        btnSaveRoute = (Button) bindings[5];
        clSaveRouteParent = (ConstraintLayout) bindings[1];
        etRouteName = (EditText) bindings[3];
        tvSaveRouteNameTxtCount = (TextView) bindings[4];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
