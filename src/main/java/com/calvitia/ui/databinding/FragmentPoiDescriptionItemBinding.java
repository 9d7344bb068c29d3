/*
 * Binds the fragment_poi_description_item layout, a LinearLayout with three text views: a label, a
 * summary and an expand/collapse text. inflate builds the tree and calls bind. bind resolves all
 * three by id before building the binding, and any miss ends in a NullPointerException carrying
 * the missing id's name.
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
 * View binding of layout fragment_poi_description_item (written in the view-binding generator's style).
 */
public final class FragmentPoiDescriptionItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView descriptionLabel;

    @NonNull
    public final TextView poiAboutSummary;

    @NonNull
    public final TextView txtExpandCollapse;

    private FragmentPoiDescriptionItemBinding(@NonNull LinearLayout rootView, @NonNull TextView descriptionLabel, @NonNull TextView poiAboutSummary, @NonNull TextView txtExpandCollapse) {
        this.rootView = rootView;
        this.descriptionLabel = descriptionLabel;
        this.poiAboutSummary = poiAboutSummary;
        this.txtExpandCollapse = txtExpandCollapse;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPoiDescriptionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent gives the root its layout params. It must be non-null when attachToParent is
        // true, because addView is called on it.
        View root = inflater.inflate(R.layout.fragment_poi_description_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPoiDescriptionItemBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run summary, then label, then toggle text, which differs from the constructor's
        // parameter order. Only the lookup order decides which name the exception reports: if both
        // summary and label are absent, it names summary.
        missingId: {
            id = R.id.poiAboutSummary;
            TextView poiAboutSummary = ViewBindings.findChildViewById(rootView, id);
            if (poiAboutSummary == null) {
                break missingId;
            }

            id = R.id.descriptionLabel;
            TextView descriptionLabel = ViewBindings.findChildViewById(rootView, id);
            if (descriptionLabel == null) {
                break missingId;
            }

            id = R.id.txtExpandCollapse;
            TextView txtExpandCollapse = ViewBindings.findChildViewById(rootView, id);
            if (txtExpandCollapse == null) {
                break missingId;
            }

            // Arguments follow the constructor order (label, summary, toggle), not the lookup
            // order. Swapping two TextView arguments would still compile but would bind the wrong
            // views.
            return new FragmentPoiDescriptionItemBinding((LinearLayout) rootView, descriptionLabel, poiAboutSummary, txtExpandCollapse);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
