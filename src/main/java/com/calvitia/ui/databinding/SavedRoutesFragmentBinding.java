/*
 * Wraps the saved_routes_fragment layout: a LinearLayout root with a progress bar, a text view, a
 * RecyclerView and an included toolbar. bind looks up the four children in order and turns the
 * toolbar view into its own SavedRouteToolbarBinding, so the toolbar's inner views are checked as
 * well. Any missing view ends in a NullPointerException naming its id.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvitia.ui.R;

/**
 * View binding of layout saved_routes_fragment (written in the view-binding generator's style).
 */
public final class SavedRoutesFragmentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ProgressBar progressRv;

    @NonNull
    public final RecyclerView routeRecyclerView;

    @NonNull
    public final TextView savedRouteEmptyPlaceHolder;

    /**
     * This field is a nested binding rather than a view. Its getRoot is the toolbar's
     * LinearLayout, and its fields reach the back button, title and search view.
     */
    @NonNull
    public final SavedRouteToolbarBinding savedRouteToolbar;

    private SavedRoutesFragmentBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar progressRv, @NonNull RecyclerView routeRecyclerView, @NonNull TextView savedRouteEmptyPlaceHolder, @NonNull SavedRouteToolbarBinding savedRouteToolbar) {
        this.rootView = rootView;
        this.progressRv = progressRv;
        this.routeRecyclerView = routeRecyclerView;
        this.savedRouteEmptyPlaceHolder = savedRouteEmptyPlaceHolder;
        this.savedRouteToolbar = savedRouteToolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SavedRoutesFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot false returns the layout root itself for bind, and a true attachToParent
        // needs a non-null parent for addView.
        View root = inflater.inflate(R.layout.saved_routes_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SavedRoutesFragmentBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.progressRv;
            ProgressBar progressRv = ViewBindings.findChildViewById(rootView, id);
            if (progressRv == null) {
                break missingId;
            }

            id = R.id.savedRouteEmptyPlaceHolder;
            TextView savedRouteEmptyPlaceHolder = ViewBindings.findChildViewById(rootView, id);
            if (savedRouteEmptyPlaceHolder == null) {
                break missingId;
            }

            id = R.id.routeRecyclerView;
            RecyclerView routeRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (routeRecyclerView == null) {
                break missingId;
            }

            id = R.id.savedRouteToolbar;
            // The toolbar is found as a plain View, because only its own bind casts it to
            // LinearLayout.
            View savedRouteToolbar = ViewBindings.findChildViewById(rootView, id);
            if (savedRouteToolbar == null) {
                break missingId;
            }
            // This nested bind throws on its own if the toolbar lacks ivBack, savedRouteTitle or
            // searchView. That exception passes straight out of this method instead of reaching
            // the message below.
            SavedRouteToolbarBinding binding_savedRouteToolbar = SavedRouteToolbarBinding.bind(savedRouteToolbar);

            return new SavedRoutesFragmentBinding((LinearLayout) rootView, progressRv, routeRecyclerView, savedRouteEmptyPlaceHolder, binding_savedRouteToolbar);
        }
        // Only lookups made in this method reach here, so a missing routeRecyclerView gives a
        // message ending in id/routeRecyclerView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
