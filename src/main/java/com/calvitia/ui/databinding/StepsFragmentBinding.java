/*
 * Binds the route steps screen: previous and next step labels, a tab layout, a minimize button, a
 * ViewPager2, an alerts container, a steps list and an included route-alerts layout. The public
 * constructor has mapBindings fill nine slots from the include and ID tables. The private
 * constructor links the included binding and casts the rest into fields. The overrides forward the
 * lifecycle owner, pending-binding checks and binding execution to the included layout.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.calvitia.ui.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Binding of layout steps_fragment (written in the data-binding compiler's style).
 */
public class StepsFragmentBinding extends ViewsBinding {
    /**
     * Sized 9 to match the binding array, and created before the static block below uses it, since
     * static initializers run in textual order.
     */
    private static final IncludedLayouts sIncludes = new IncludedLayouts(9);

    static {
        // The include tagged layout_route_alerts inside the root (slot 0) becomes the nested
        // binding in slot 1.
        sIncludes.setIncludes(0, new String[] {"layout_route_alerts"}, new int[] {1},
                new int[] {R.layout.layout_route_alerts});
    }

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // ID-matched views start at slot 2 because slots 0 and 1 hold the root and the include.
        sViewsWithIds.put(R.id.tvStepsPrev, 2);
        sViewsWithIds.put(R.id.tabLayout, 3);
        sViewsWithIds.put(R.id.tvStepsNext, 4);
        sViewsWithIds.put(R.id.btnMinimize, 5);
        sViewsWithIds.put(R.id.viewPager2, 6);
        sViewsWithIds.put(R.id.alertsFragmentContainer, 7);
        sViewsWithIds.put(R.id.rvSteps, 8);
    }

    @NonNull
    public final LayoutRouteAlertsBinding layoutViewAlerts;
    @NonNull
    public final TextView tvStepsPrev;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final TextView tvStepsNext;
    @NonNull
    public final Button btnMinimize;
    @NonNull
    public final ViewPager2 viewPager2;
    @NonNull
    public final FrameLayout alertsFragmentContainer;
    @NonNull
    public final RecyclerView rvSteps;

    public StepsFragmentBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private StepsFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        layoutViewAlerts = (LayoutRouteAlertsBinding) bindings[1];
        // Links the included binding to this one as its container, right after it is read from its
        // slot.
        setContainedBinding(layoutViewAlerts);
        tvStepsPrev = (TextView) bindings[2];
        tabLayout = (TabLayout) bindings[3];
        tvStepsNext = (TextView) bindings[4];
        btnMinimize = (Button) bindings[5];
        viewPager2 = (ViewPager2) bindings[6];
        alertsFragmentContainer = (FrameLayout) bindings[7];
        rvSteps = (RecyclerView) bindings[8];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Sets the owner on this binding first, then on the included one so both share the same
        // owner.
        super.setLifecycleOwner(lifecycleOwner);
        layoutViewAlerts.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean hasPendingBindings() {
        // Only the included binding is consulted, so its answer is returned as is.
        return layoutViewAlerts.hasPendingBindings();
    }

    @Override
    protected void executeBindings() {
        // Runs the included binding's pending bindings; nothing else is bound here.
        executeBindingsOn(layoutViewAlerts);
    }
}
