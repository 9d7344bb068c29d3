/*
 * Binds the route steps header and fills it from two variables: the selected route and a
 * distance-time value. The setters and setVariable store a variable, set the dirty flag and
 * request a rebind. executeBindings then clears the flag, writes the destination name and, when a
 * distance-time is present, formats distance and time through CustomDistanceAndTimeBinder.
 * hasPendingBindings reports the dirty flag.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.library.baseAdapters.BR;

import com.calvitia.positioning.coreObjects.DistanceTime;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.ui.R;
import com.calvitia.ui.base.CustomDistanceAndTimeBinder;

/**
 * Binding of layout steps_header_element (written in the data-binding compiler's style):
 * variables selectedRoute (its destination) and distanceTime (its length and walking time).
 */
public class StepsHeaderElementBinding extends ViewsBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tvFromDestination, 1);
        sViewsWithIds.put(R.id.tvToDestination, 2);
        sViewsWithIds.put(R.id.tvTime, 3);
        sViewsWithIds.put(R.id.tvDistance, 4);
        sViewsWithIds.put(R.id.tvSegmentFloor, 5);
    }

    @NonNull
    public final TextView tvFromDestination;
    @NonNull
    public final TextView tvToDestination;
    @NonNull
    public final TextView tvTime;
    @NonNull
    public final TextView tvDistance;
    @NonNull
    public final TextView tvSegmentFloor;

    /**
     * True from construction, so hasPendingBindings reports work until executeBindings first runs.
     */
    private boolean mDirty = true;

    @Nullable
    protected Route mSelectedRoute;
    @Nullable
    protected DistanceTime mDistanceTime;

    public StepsHeaderElementBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private StepsHeaderElementBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        tvFromDestination = (TextView) bindings[1];
        tvToDestination = (TextView) bindings[2];
        tvTime = (TextView) bindings[3];
        tvDistance = (TextView) bindings[4];
        tvSegmentFloor = (TextView) bindings[5];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Marks everything dirty and schedules a rebind; the constructor calls this so the views
        // are bound once after the fields are set.
        mDirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any setter or invalidateAll sets this flag; only executeBindings clears it.
        return mDirty;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Dispatches on the BR id and returns false for ids not handled here, so the caller knows
        // the variable was not consumed; a value of the wrong type fails the cast with
        // ClassCastException.
        if (BR.selectedRoute == variableId) {
            setSelectedRoute((Route) variable);
        } else if (BR.distanceTime == variableId) {
            setDistanceTime((DistanceTime) variable);
        } else {
            return false;
        }
        return true;
    }

    public void setSelectedRoute(@Nullable Route selectedRoute) {
        // Stores the route, then notifies observers of the property before scheduling the rebind
        // that reads it.
        mSelectedRoute = selectedRoute;
        mDirty = true;
        notifyPropertyChanged(BR.selectedRoute);
        requestRebind();
    }

    public void setDistanceTime(@Nullable DistanceTime distanceTime) {
        mDistanceTime = distanceTime;
        mDirty = true;
        notifyPropertyChanged(BR.distanceTime);
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Cleared before the views are written, so a setter called during this pass marks the
        // binding dirty again.
        mDirty = false;
        // A null route writes null, which clears the destination text.
        tvToDestination.setText(mSelectedRoute != null ? mSelectedRoute.getDestinationName() : null);
        // With a null distance-time, the distance and time views keep whatever they showed before;
        // tvFromDestination and tvSegmentFloor are never written here.
        if (mDistanceTime != null) {
            // The distance is passed as a float, so a distance of 1250 meters reaches loadDistance
            // as 1250.0f; the minutes go to loadTime unchanged.
            CustomDistanceAndTimeBinder.loadDistance(tvDistance, (float) mDistanceTime.getDistanceMeters());
            CustomDistanceAndTimeBinder.loadTime(tvTime, mDistanceTime.getTimeMinutes());
        }
    }
}
