/*
 * Binding for layout_selected_entity_fragment. It exposes a drag control, cover images, a logo, a
 * name, a favorite checkbox, a category, a building name, an open/closed status, a distance and a
 * row of action buttons. sViewsWithIds gives each of nineteen view ids a slot from 1 to 19, and
 * the public constructor has mapBindings fill a twenty-slot array. The private constructor casts
 * each slot to its typed field, clears the tag of slot 0, sets the root tag and calls
 * invalidateAll.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;

/**
 * Binding of layout layout_selected_entity_fragment (written in the data-binding compiler's style).
 */
public class LayoutSelectedEntityFragmentBinding extends ViewsBinding {
    /**
     * Slots are numbered 1 to 19, and the size 20 passed to mapBindings is the highest slot plus
     * one. Adding an entry at slot 20 would need the size raised to 21.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.dragControl, 1);
        sViewsWithIds.put(R.id.coverImagesSubContainer, 2);
        sViewsWithIds.put(R.id.ivSingleCover, 3);
        sViewsWithIds.put(R.id.rvEntityBackground, 4);
        sViewsWithIds.put(R.id.ivEntityLogo, 5);
        sViewsWithIds.put(R.id.selectedEntityName, 6);
        sViewsWithIds.put(R.id.cbFavorite, 7);
        sViewsWithIds.put(R.id.selectedEntityCategory, 8);
        sViewsWithIds.put(R.id.tvBuildingName, 9);
        sViewsWithIds.put(R.id.openCloseContainer, 10);
        sViewsWithIds.put(R.id.openCloseStatus, 11);
        sViewsWithIds.put(R.id.tvDistance, 12);
        sViewsWithIds.put(R.id.buttonsContainer, 13);
        sViewsWithIds.put(R.id.btnNavigate, 14);
        sViewsWithIds.put(R.id.btnAddToItinerary, 15);
        sViewsWithIds.put(R.id.btnCall, 16);
        sViewsWithIds.put(R.id.btnDetails, 17);
        sViewsWithIds.put(R.id.btnAlerts, 18);
        sViewsWithIds.put(R.id.btnPromotion, 19);
    }

    @NonNull
    public final Button btnAddToItinerary;
    @NonNull
    public final Button btnAlerts;
    @NonNull
    public final Button btnCall;
    @NonNull
    public final Button btnDetails;
    @NonNull
    public final Button btnNavigate;
    @NonNull
    public final Button btnPromotion;
    @NonNull
    public final LinearLayout buttonsContainer;
    @NonNull
    public final CheckBox cbFavorite;
    @NonNull
    public final FrameLayout coverImagesSubContainer;
    @NonNull
    public final View dragControl;
    @NonNull
    public final ImageView ivEntityLogo;
    @NonNull
    public final ImageView ivSingleCover;
    @NonNull
    public final LinearLayout openCloseContainer;
    @NonNull
    public final TextView openCloseStatus;
    @NonNull
    public final RecyclerView rvEntityBackground;
    @NonNull
    public final TextView selectedEntityCategory;
    @NonNull
    public final TextView selectedEntityName;
    @NonNull
    public final TextView tvBuildingName;
    @NonNull
    public final TextView tvDistance;

    public LayoutSelectedEntityFragmentBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, null, sViewsWithIds));
    }

    private LayoutSelectedEntityFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // Fields are set in name order while slots follow sViewsWithIds, so btnAddToItinerary
        // reads slot 15 and btnNavigate reads slot 14. A wrong index puts the wrong view in a
        // field, or throws ClassCastException on a type mismatch.
        btnAddToItinerary = (Button) bindings[15];
        btnAlerts = (Button) bindings[18];
        btnCall = (Button) bindings[16];
        btnDetails = (Button) bindings[17];
        btnNavigate = (Button) bindings[14];
        btnPromotion = (Button) bindings[19];
        buttonsContainer = (LinearLayout) bindings[13];
        cbFavorite = (CheckBox) bindings[7];
        coverImagesSubContainer = (FrameLayout) bindings[2];
        // dragControl is typed as a plain View, so this cast accepts whatever view sits in slot 1.
        dragControl = (View) bindings[1];
        ivEntityLogo = (ImageView) bindings[5];
        ivSingleCover = (ImageView) bindings[3];
        openCloseContainer = (LinearLayout) bindings[10];
        openCloseStatus = (TextView) bindings[11];
        rvEntityBackground = (RecyclerView) bindings[4];
        selectedEntityCategory = (TextView) bindings[8];
        selectedEntityName = (TextView) bindings[6];
        tvBuildingName = (TextView) bindings[9];
        tvDistance = (TextView) bindings[12];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
