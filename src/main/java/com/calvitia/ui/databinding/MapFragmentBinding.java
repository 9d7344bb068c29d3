/*
 * Gives the map screen typed access to twenty views, looked up by id in one walk of the view tree
 * when the binding is built. The slot numbers in sViewsWithIds fall in bands: 1–9, 30–32, 50–54
 * and 60–62. The private constructor reads each view back from the same slot, so a view's id entry
 * and its read must always use the same number. No binding variables are declared, and the static
 * inflate method creates the layout and returns its binding in one call.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;
import android.widget.LinearLayout;
import androidx.constraintlayout.widget.Group;

/**
 * Binding of layout map_fragment (written in the data-binding compiler's style).
 */
public class MapFragmentBinding extends ViewsBinding {
    /**
     * Slots need not be contiguous. Slots between the bands stay null in the lookup array and are
     * never read.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.btnSearch, 1);
        sViewsWithIds.put(R.id.ibMapOptions, 2);
        sViewsWithIds.put(R.id.mapTags, 3);
        sViewsWithIds.put(R.id.assistedPositioningBtn, 4);
        sViewsWithIds.put(R.id.btnAlertsMapNew, 5);
        sViewsWithIds.put(R.id.speechChkBox, 6);
        sViewsWithIds.put(R.id.tvStartupMessage, 7);
        sViewsWithIds.put(R.id.tvInitError, 8);
        sViewsWithIds.put(R.id.mapChildContainer, 9);
        // A new band starts at 30, leaving slots 10 to 29 empty.
        sViewsWithIds.put(R.id.btnPropertyInfo, 30);
        sViewsWithIds.put(R.id.propertyInfoContainer, 31);
        sViewsWithIds.put(R.id.detailSheet, 32);
        sViewsWithIds.put(R.id.floorSelectorUp, 50);
        sViewsWithIds.put(R.id.floorSelector, 51);
        sViewsWithIds.put(R.id.floorSelectorDown, 52);
        sViewsWithIds.put(R.id.floorSelectorGroup, 53);
        sViewsWithIds.put(R.id.btnFloorList, 54);
        sViewsWithIds.put(R.id.btnTagList, 60);
        sViewsWithIds.put(R.id.rvTagList, 61);
        sViewsWithIds.put(R.id.saveRouteContainer, 62);
    }

    @NonNull
    public final Button btnSearch;
    @NonNull
    public final ImageButton ibMapOptions;
    @NonNull
    public final ImageButton mapTags;
    @NonNull
    public final ImageButton assistedPositioningBtn;
    @NonNull
    public final ImageButton btnAlertsMapNew;
    @NonNull
    public final CheckBox speechChkBox;
    @NonNull
    public final TextView tvStartupMessage;
    @NonNull
    public final TextView tvInitError;
    @NonNull
    public final FrameLayout mapChildContainer;
    @NonNull
    public final ImageButton btnPropertyInfo;
    @NonNull
    public final FrameLayout propertyInfoContainer;
    @NonNull
    public final FrameLayout detailSheet;
    public final ImageButton floorSelectorUp;
    @NonNull
    public final LinearLayout floorSelector;
    @NonNull
    public final ImageButton floorSelectorDown;
    /**
     * A ConstraintLayout Group extends View, so it is found by id like the others even though it
     * is a layout helper rather than drawn content.
     */
    @NonNull
    public final Group floorSelectorGroup;
    @NonNull
    public final Button btnFloorList;
    @NonNull
    public final Button btnTagList;
    @NonNull
    public final RecyclerView rvTagList;
    @NonNull
    public final FrameLayout saveRouteContainer;

    public MapFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // 80 is the array size. It must be larger than the highest slot, 62, so every index read
        // below fits.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 80, null, sViewsWithIds));
    }

    private MapFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        btnSearch = (Button) bindings[1];
        ibMapOptions = (ImageButton) bindings[2];
        mapTags = (ImageButton) bindings[3];
        assistedPositioningBtn = (ImageButton) bindings[4];
        btnAlertsMapNew = (ImageButton) bindings[5];
        speechChkBox = (CheckBox) bindings[6];
        tvStartupMessage = (TextView) bindings[7];
        tvInitError = (TextView) bindings[8];
        mapChildContainer = (FrameLayout) bindings[9];
        // The reads jump from 9 to 30 to follow the table; reading a skipped slot would yield
        // null.
        btnPropertyInfo = (ImageButton) bindings[30];
        propertyInfoContainer = (FrameLayout) bindings[31];
        detailSheet = (FrameLayout) bindings[32];
        floorSelectorUp = (ImageButton) bindings[50];
        floorSelector = (LinearLayout) bindings[51];
        floorSelectorDown = (ImageButton) bindings[52];
        floorSelectorGroup = (Group) bindings[53];
        btnFloorList = (Button) bindings[54];
        btnTagList = (Button) bindings[60];
        rvTagList = (RecyclerView) bindings[61];
        saveRouteContainer = (FrameLayout) bindings[62];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static MapFragmentBinding inflate(@NonNull LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // DataBindingUtil.inflate builds the view tree and creates the binding registered for
        // map_fragment. The result is inferred as MapFragmentBinding, so a differently typed
        // binding would surface as a ClassCastException at the caller. With attachToRoot false,
        // root only supplies layout parameters.
        return DataBindingUtil.inflate(inflater, R.layout.map_fragment, root, attachToRoot);
    }
}
