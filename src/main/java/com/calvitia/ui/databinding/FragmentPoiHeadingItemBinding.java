/*
 * Binds the fragment_poi_heading_item layout: a ConstraintLayout root with favorite and collapse
 * image buttons, an alerts button, and name and opening-time texts. inflate builds the tree and
 * calls bind. bind finds the five child views by id in a fixed order and throws a
 * NullPointerException naming the first one absent. The root is not looked up; it is passed twice,
 * once as the root and once as poiItemContainer.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvitia.ui.R;

/**
 * View binding of layout fragment_poi_heading_item (written in the view-binding generator's style).
 */
public final class FragmentPoiHeadingItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnAlerts;

    @NonNull
    public final ImageButton poiCollapse;

    /**
     * Holds the root view itself, not a child found by id.
     */
    @NonNull
    public final ConstraintLayout poiItemContainer;

    @NonNull
    public final ImageButton poiMarkFavorite;

    @NonNull
    public final TextView poiPropertyName;

    @NonNull
    public final TextView poiPropertyOpenTime;

    private FragmentPoiHeadingItemBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnAlerts, @NonNull ImageButton poiCollapse, @NonNull ConstraintLayout poiItemContainer, @NonNull ImageButton poiMarkFavorite, @NonNull TextView poiPropertyName, @NonNull TextView poiPropertyOpenTime) {
        this.rootView = rootView;
        this.btnAlerts = btnAlerts;
        this.poiCollapse = poiCollapse;
        this.poiItemContainer = poiItemContainer;
        this.poiMarkFavorite = poiMarkFavorite;
        this.poiPropertyName = poiPropertyName;
        this.poiPropertyOpenTime = poiPropertyOpenTime;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPoiHeadingItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The root takes layout params from parent. addView runs only when attachToParent is true,
        // and then parent must be non-null.
        View root = inflater.inflate(R.layout.fragment_poi_heading_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPoiHeadingItemBinding bind(@NonNull View rootView) {
        int id;
        // The five lookups run favorite, collapse, alerts, name, open time. With favorite present
        // and collapse absent, id is R.id.poiCollapse when the block is left, so the message names
        // it.
        missingId: {
            id = R.id.poiMarkFavorite;
            ImageButton poiMarkFavorite = ViewBindings.findChildViewById(rootView, id);
            if (poiMarkFavorite == null) {
                break missingId;
            }

            id = R.id.poiCollapse;
            ImageButton poiCollapse = ViewBindings.findChildViewById(rootView, id);
            if (poiCollapse == null) {
                break missingId;
            }

            id = R.id.btnAlerts;
            Button btnAlerts = ViewBindings.findChildViewById(rootView, id);
            if (btnAlerts == null) {
                break missingId;
            }

            id = R.id.poiPropertyName;
            TextView poiPropertyName = ViewBindings.findChildViewById(rootView, id);
            if (poiPropertyName == null) {
                break missingId;
            }

            id = R.id.poiPropertyOpenTime;
            TextView poiPropertyOpenTime = ViewBindings.findChildViewById(rootView, id);
            if (poiPropertyOpenTime == null) {
                break missingId;
            }

            // The root appears twice in the argument list, as rootView and as poiItemContainer. It
            // must be a ConstraintLayout, or the cast throws ClassCastException.
            return new FragmentPoiHeadingItemBinding((ConstraintLayout) rootView, btnAlerts, poiCollapse, (ConstraintLayout) rootView, poiMarkFavorite, poiPropertyName, poiPropertyOpenTime);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
