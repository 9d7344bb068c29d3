/*
 * Wraps the route_pager_location_item layout, a LinearLayout with two text views. inflate builds
 * the view tree and hands it to bind, which looks up topTextView and then bottomTextView. bind
 * either returns the binding or throws naming the first id it could not find.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvitia.ui.R;

/**
 * View binding of layout route_pager_location_item (written in the view-binding generator's style).
 */
public final class RoutePagerLocationItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView bottomTextView;

    @NonNull
    public final TextView topTextView;

    private RoutePagerLocationItemBinding(@NonNull LinearLayout rootView, @NonNull TextView bottomTextView, @NonNull TextView topTextView) {
        this.rootView = rootView;
        this.bottomTextView = bottomTextView;
        this.topTextView = topTextView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RoutePagerLocationItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot false makes inflate return the layout root itself, which bind needs. A true
        // attachToParent with a null parent throws at addView.
        View root = inflater.inflate(R.layout.route_pager_location_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RoutePagerLocationItemBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this block with id still holding the missing view's id.
        // The return inside the block is reached only when both views exist.
        missingId: {
            id = R.id.topTextView;
            TextView topTextView = ViewBindings.findChildViewById(rootView, id);
            if (topTextView == null) {
                break missingId;
            }

            id = R.id.bottomTextView;
            TextView bottomTextView = ViewBindings.findChildViewById(rootView, id);
            if (bottomTextView == null) {
                break missingId;
            }

            // The root cast throws ClassCastException if the layout root is not a LinearLayout.
            return new RoutePagerLocationItemBinding((LinearLayout) rootView, bottomTextView, topTextView);
        }
        // getResourceName turns the id into its full resource name, so a missing bottom text gives
        // a message ending in id/bottomTextView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
