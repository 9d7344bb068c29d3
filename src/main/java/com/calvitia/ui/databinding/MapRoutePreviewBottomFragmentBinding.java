/*
 * Binds a nullable Route to the time and distance text of a route preview sheet and embeds a
 * LayoutRouteAlertsBinding for an included alerts layout. Setting the route marks the binding
 * dirty and requests a rebind. executeBindings asks the route for an estimate, formats its
 * distance and minutes through CustomDistanceAndTimeBinder, then runs the included binding's
 * pending work. A single boolean replaces bit flags, and the lifecycle owner and pending state are
 * shared with the included binding.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.library.baseAdapters.BR;
import androidx.lifecycle.LifecycleOwner;

import com.calvitia.positioning.coreObjects.DistanceTime;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.ui.R;
import com.calvitia.ui.base.CustomDistanceAndTimeBinder;
import com.google.android.material.button.MaterialButton;

/**
 * Binding of layout map_route_preview_bottom_fragment (written in the data-binding compiler's
 * style): variable selectedRoute, whose estimate gives the time and distance.
 */
public class MapRoutePreviewBottomFragmentBinding extends ViewsBinding {
    /**
     * Size 11 matches the binding array. The entry below says the view in slot 0, the root,
     * includes layout_route_alerts, whose binding goes in slot 1.
     */
    private static final IncludedLayouts sIncludes = new IncludedLayouts(11);

    static {
        sIncludes.setIncludes(0, new String[] {"layout_route_alerts"}, new int[] {1},
                new int[] {R.layout.layout_route_alerts});
    }

    /**
     * Starts at 2 because slot 1 holds the included binding rather than a view.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tvTime, 2);
        sViewsWithIds.put(R.id.tvDistance, 3);
        sViewsWithIds.put(R.id.icCloseBottomPreview, 4);
        sViewsWithIds.put(R.id.tvFromTo, 5);
        sViewsWithIds.put(R.id.tvNavigateError, 6);
        sViewsWithIds.put(R.id.btnViewSteps, 7);
        sViewsWithIds.put(R.id.btnSaveRoutes, 8);
        sViewsWithIds.put(R.id.btnShareRoute, 9);
        sViewsWithIds.put(R.id.btnGo, 10);
    }

    @NonNull
    public final LayoutRouteAlertsBinding layoutViewAlerts;
    @NonNull
    public final TextView tvTime;
    @NonNull
    public final TextView tvDistance;
    @NonNull
    public final Button icCloseBottomPreview;
    @NonNull
    public final TextView tvFromTo;
    @NonNull
    public final TextView tvNavigateError;
    @NonNull
    public final Button btnViewSteps;
    @NonNull
    public final MaterialButton btnSaveRoutes;
    @NonNull
    public final Button btnShareRoute;
    @NonNull
    public final Button btnGo;

    /**
     * A plain boolean, set without a lock, that stands in for a dirty-bit mask. It stays true
     * until the first bind runs.
     */
    private boolean mDirty = true;

    @Nullable
    protected Route mSelectedRoute;

    public MapRoutePreviewBottomFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // Passing sIncludes makes mapBindings create the included binding and store it at slot 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private MapRoutePreviewBottomFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        layoutViewAlerts = (LayoutRouteAlertsBinding) bindings[1];
        // Registers the included binding as a child of this one, so the child's rebind requests
        // are routed through this binding.
        setContainedBinding(layoutViewAlerts);
        tvTime = (TextView) bindings[2];
        tvDistance = (TextView) bindings[3];
        icCloseBottomPreview = (Button) bindings[4];
        tvFromTo = (TextView) bindings[5];
        tvNavigateError = (TextView) bindings[6];
        btnViewSteps = (Button) bindings[7];
        btnSaveRoutes = (MaterialButton) bindings[8];
        btnShareRoute = (Button) bindings[9];
        btnGo = (Button) bindings[10];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the included binding observes LiveData with the same owner as this one.
        layoutViewAlerts.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void invalidateAll() {
        mDirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Also reports work pending in the included binding, even when this binding itself is
        // clean.
        return mDirty || layoutViewAlerts.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.selectedRoute == variableId) {
            setSelectedRoute((Route) variable);
            return true;
        }
        return false;
    }

    public void setSelectedRoute(@Nullable Route selectedRoute) {
        mSelectedRoute = selectedRoute;
        // Any set, even to the same route or to null, triggers a full rebind.
        mDirty = true;
        notifyPropertyChanged(BR.selectedRoute);
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Cleared before the route is read, so a setSelectedRoute call during this pass sets the
        // flag again and schedules another bind.
        mDirty = false;
        // requestEstimate is called on every bind, not only when the route changed, because one
        // flag covers every cause.
        DistanceTime estimate = mSelectedRoute != null ? mSelectedRoute.requestEstimate() : null;
        // With no route or no estimate, the two text views keep whatever they showed before;
        // nothing clears them.
        if (estimate != null) {
            // Whatever numeric type getDistanceMeters returns is narrowed to float before
            // loadDistance formats it.
            CustomDistanceAndTimeBinder.loadDistance(tvDistance, (float) estimate.getDistanceMeters());
            CustomDistanceAndTimeBinder.loadTime(tvTime, estimate.getTimeMinutes());
        }
        // Runs after this layout's own views, so the included alerts binding also flushes its
        // pending changes in the same pass.
        executeBindingsOn(layoutViewAlerts);
    }
}
