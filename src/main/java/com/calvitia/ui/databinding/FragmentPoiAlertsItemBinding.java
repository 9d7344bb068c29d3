/*
 * Wraps the fragment_poi_alerts_item layout, whose FrameLayout root is also exposed as
 * alertsFragmentContainer. inflate inflates the layout and hands it to bind, which does no id
 * lookups and so cannot fail on a missing view.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvitia.ui.R;

/**
 * View binding of layout fragment_poi_alerts_item (written in the view-binding generator's style).
 */
public final class FragmentPoiAlertsItemBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout alertsFragmentContainer;

    private FragmentPoiAlertsItemBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout alertsFragmentContainer) {
        this.rootView = rootView;
        this.alertsFragmentContainer = alertsFragmentContainer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPoiAlertsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent only supplies layout params here. It must be non-null when attachToParent is
        // true, since addView is then called on it.
        View root = inflater.inflate(R.layout.fragment_poi_alerts_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPoiAlertsItemBinding bind(@NonNull View rootView) {
        // Both arguments are the same root view. A root that is not a FrameLayout throws
        // ClassCastException.
        return new FragmentPoiAlertsItemBinding((FrameLayout) rootView, (FrameLayout) rootView);
    }
}
