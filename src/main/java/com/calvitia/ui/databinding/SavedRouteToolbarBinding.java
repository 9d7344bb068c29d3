/*
 * Wraps the saved_route_toolbar layout, a LinearLayout holding a back image button, a title text
 * and an AppCompat SearchView. bind looks up the three children in that order and returns the
 * binding only when all are present. Otherwise it throws a NullPointerException naming the first
 * missing id. SavedRoutesFragmentBinding also calls bind on the toolbar view it finds in its own
 * layout.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvitia.ui.R;

/**
 * View binding of layout saved_route_toolbar (written in the view-binding generator's style).
 */
public final class SavedRouteToolbarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton ivBack;

    @NonNull
    public final TextView savedRouteTitle;

    @NonNull
    public final SearchView searchView;

    private SavedRouteToolbarBinding(@NonNull LinearLayout rootView, @NonNull ImageButton ivBack, @NonNull TextView savedRouteTitle, @NonNull SearchView searchView) {
        this.rootView = rootView;
        this.ivBack = ivBack;
        this.savedRouteTitle = savedRouteTitle;
        this.searchView = searchView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SavedRouteToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // inflate returns the layout root because attachToRoot is false. When attachToParent is
        // true, parent must be non-null for addView.
        View root = inflater.inflate(R.layout.saved_route_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SavedRouteToolbarBinding bind(@NonNull View rootView) {
        int id;
        // A null lookup breaks to the throw with id still set to that lookup's id, so later views
        // are not searched.
        missingId: {
            id = R.id.ivBack;
            ImageButton ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.savedRouteTitle;
            TextView savedRouteTitle = ViewBindings.findChildViewById(rootView, id);
            if (savedRouteTitle == null) {
                break missingId;
            }

            id = R.id.searchView;
            // The view with this id must be the androidx.appcompat SearchView, not
            // android.widget.SearchView, or the assignment fails with ClassCastException.
            SearchView searchView = ViewBindings.findChildViewById(rootView, id);
            if (searchView == null) {
                break missingId;
            }

            return new SavedRouteToolbarBinding((LinearLayout) rootView, ivBack, savedRouteTitle, searchView);
        }
        // A missing title, for example, yields a message ending in id/savedRouteTitle.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
