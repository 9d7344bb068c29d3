/*
 * Binding for layout_route_alerts, exposing a LinearLayout container, title and subtitle texts,
 * and a view-alerts button. The public constructor has mapBindings fill a four-slot array, using
 * sViewsWithIds for slots 1 to 3. The private constructor assigns fields from those slots, clears
 * the container's tag, sets the root tag and calls invalidateAll.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.calvitia.ui.R;

/**
 * Binding of layout layout_route_alerts (written in the data-binding compiler's style).
 */
public class LayoutRouteAlertsBinding extends ViewsBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tvTitle, 1);
        sViewsWithIds.put(R.id.tvSubtitle, 2);
        sViewsWithIds.put(R.id.btnViewAlerts, 3);
    }

    @NonNull
    public final LinearLayout alertsContainer;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final TextView tvSubtitle;
    @NonNull
    public final Button btnViewAlerts;

    public LayoutRouteAlertsBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private LayoutRouteAlertsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // Slot 0 has no entry in sViewsWithIds, yet it is read here as alertsContainer, and its
        // tag is cleared below.
        alertsContainer = (LinearLayout) bindings[0];
        tvTitle = (TextView) bindings[1];
        tvSubtitle = (TextView) bindings[2];
        btnViewAlerts = (Button) bindings[3];
        alertsContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
