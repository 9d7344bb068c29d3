/*
 * Binding for layout_map_themes_popup, exposing a map-type radio group, three radio buttons and a
 * 3D toggle. sViewsWithIds maps each view id to a slot number, and the public constructor has
 * mapBindings fill an array with those slots. The private constructor casts each slot to its
 * field, clears the tag of slot 0, sets the root tag and calls invalidateAll.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;

import com.calvitia.ui.R;

/**
 * Binding of layout layout_map_themes_popup (written in the data-binding compiler's style).
 */
public class LayoutMapThemesPopupBinding extends ViewsBinding {
    /**
     * Slots 1 to 5 are taken, so the size 6 passed in the constructor is the highest slot plus
     * one. A new entry needs that size raised.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.mapTypeRadioGroup, 1);
        sViewsWithIds.put(R.id.radioMapTypeDeviceDefault, 2);
        sViewsWithIds.put(R.id.radioMapTypeDefault, 3);
        sViewsWithIds.put(R.id.radioMapTypeDark, 4);
        sViewsWithIds.put(R.id.toggle3d, 5);
    }

    @NonNull
    public final RadioGroup mapTypeRadioGroup;
    @NonNull
    public final RadioButton radioMapTypeDeviceDefault;
    @NonNull
    public final RadioButton radioMapTypeDefault;
    @NonNull
    public final RadioButton radioMapTypeDark;
    @NonNull
    public final SwitchCompat toggle3d;

    public LayoutMapThemesPopupBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private LayoutMapThemesPopupBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // Each index must match the slot given to that view's id in sViewsWithIds. For example,
        // R.id.toggle3d maps to 5, so toggle3d reads bindings[5].
        mapTypeRadioGroup = (RadioGroup) bindings[1];
        radioMapTypeDeviceDefault = (RadioButton) bindings[2];
        radioMapTypeDefault = (RadioButton) bindings[3];
        radioMapTypeDark = (RadioButton) bindings[4];
        toggle3d = (SwitchCompat) bindings[5];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static LayoutMapThemesPopupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateInternal(inflater, R.layout.layout_map_themes_popup, null, false,
                DataBindingUtil.getDefaultComponent());
    }
}
