/*
 * Exposes the controls of a route options panel: a close button, two radio buttons, four
 * SwitchCompat toggles and an apply button. All are found by id when the binding is built over the
 * root view. No variable or binding expression is declared, so reading or changing their checked
 * state is left to the code that holds the binding.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;

import com.calvitia.ui.R;

/**
 * Binding of layout map_route_options_fragment (written in the data-binding compiler's style).
 */
public class MapRouteOptionsFragmentBinding extends ViewsBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 1 to 8 are read back in the same order by the private constructor.
        sViewsWithIds.put(R.id.ivCloseRoute, 1);
        sViewsWithIds.put(R.id.routeOptionsSetRouteShortest, 2);
        sViewsWithIds.put(R.id.routeOptionsSetRouteOrder, 3);
        sViewsWithIds.put(R.id.routeOptionsAccessibility, 4);
        sViewsWithIds.put(R.id.routeOptionsElevators, 5);
        sViewsWithIds.put(R.id.routeOptionsStairs, 6);
        sViewsWithIds.put(R.id.routeOptionsEscalators, 7);
        sViewsWithIds.put(R.id.routeOptionsApply, 8);
    }

    @NonNull
    public final Button ivCloseRoute;
    @NonNull
    public final RadioButton routeOptionsSetRouteShortest;
    @NonNull
    public final RadioButton routeOptionsSetRouteOrder;
    /**
     * A framework switch is not a SwitchCompat, so the layout must declare the AppCompat class for
     * these four casts to succeed.
     */
    @NonNull
    public final SwitchCompat routeOptionsAccessibility;
    @NonNull
    public final SwitchCompat routeOptionsElevators;
    @NonNull
    public final SwitchCompat routeOptionsStairs;
    @NonNull
    public final SwitchCompat routeOptionsEscalators;
    @NonNull
    public final Button routeOptionsApply;

    public MapRouteOptionsFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // Nine slots: the root at 0 and eight views at 1 to 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }

    private MapRouteOptionsFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // Cast to Button, so the view for this id must be a Button or a subclass of it.
        ivCloseRoute = (Button) bindings[1];
        routeOptionsSetRouteShortest = (RadioButton) bindings[2];
        routeOptionsSetRouteOrder = (RadioButton) bindings[3];
        routeOptionsAccessibility = (SwitchCompat) bindings[4];
        routeOptionsElevators = (SwitchCompat) bindings[5];
        routeOptionsStairs = (SwitchCompat) bindings[6];
        routeOptionsEscalators = (SwitchCompat) bindings[7];
        routeOptionsApply = (Button) bindings[8];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
