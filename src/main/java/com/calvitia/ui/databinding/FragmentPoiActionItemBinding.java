/*
 * Holds typed references to the five buttons of the fragment_poi_action_item layout, which sit
 * under a LinearLayout root. inflate builds the view tree and passes it to bind. bind looks up
 * each button by id and calls the private constructor only when all five are found. If any is
 * absent, it throws a NullPointerException naming the first id it failed to find. The fields are
 * final and set once, so an instance keeps pointing at the same views.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvitia.ui.R;

/**
 * View binding of layout fragment_poi_action_item (written in the view-binding generator's style).
 */
public final class FragmentPoiActionItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnAddToItinerary;

    @NonNull
    public final Button btnCall;

    @NonNull
    public final Button btnDetails;

    @NonNull
    public final Button btnFeeds;

    @NonNull
    public final Button btnNavigate;

    private FragmentPoiActionItemBinding(@NonNull LinearLayout rootView, @NonNull Button btnAddToItinerary, @NonNull Button btnCall, @NonNull Button btnDetails, @NonNull Button btnFeeds, @NonNull Button btnNavigate) {
        this.rootView = rootView;
        this.btnAddToItinerary = btnAddToItinerary;
        this.btnCall = btnCall;
        this.btnDetails = btnDetails;
        this.btnFeeds = btnFeeds;
        this.btnNavigate = btnNavigate;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPoiActionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating against parent without attaching lets the root take its layout params from
        // parent. The real attach is the addView call below, which happens only on request. When
        // attachToParent is true, parent must be non-null, because addView is called on it.
        View root = inflater.inflate(R.layout.fragment_poi_action_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPoiActionItemBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores the id before its lookup, so a break leaves id holding the first
        // missing view. For example, with btnNavigate present and btnAddToItinerary absent, id is
        // R.id.btnAddToItinerary when control leaves the block.
        missingId: {
            id = R.id.btnNavigate;
            Button btnNavigate = ViewBindings.findChildViewById(rootView, id);
            if (btnNavigate == null) {
                break missingId;
            }

            id = R.id.btnAddToItinerary;
            Button btnAddToItinerary = ViewBindings.findChildViewById(rootView, id);
            if (btnAddToItinerary == null) {
                break missingId;
            }

            id = R.id.btnDetails;
            Button btnDetails = ViewBindings.findChildViewById(rootView, id);
            if (btnDetails == null) {
                break missingId;
            }

            id = R.id.btnCall;
            Button btnCall = ViewBindings.findChildViewById(rootView, id);
            if (btnCall == null) {
                break missingId;
            }

            id = R.id.btnFeeds;
            Button btnFeeds = ViewBindings.findChildViewById(rootView, id);
            if (btnFeeds == null) {
                break missingId;
            }

            // The root is cast to LinearLayout, so a root of any other type throws
            // ClassCastException here.
            return new FragmentPoiActionItemBinding((LinearLayout) rootView, btnAddToItinerary, btnCall, btnDetails, btnFeeds, btnNavigate);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
