/*
 * Binds the fragment_poi_cell_item layout, a LinearLayout holding an image and a name text.
 * inflate creates the tree and calls bind. bind requires both poiItemImage and poiItemName to be
 * present, and otherwise throws a NullPointerException carrying the missing id's resource name.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvitia.ui.R;

/**
 * View binding of layout fragment_poi_cell_item (written in the view-binding generator's style).
 */
public final class FragmentPoiCellItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView poiItemImage;

    @NonNull
    public final TextView poiItemName;

    private FragmentPoiCellItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView poiItemImage, @NonNull TextView poiItemName) {
        this.rootView = rootView;
        this.poiItemImage = poiItemImage;
        this.poiItemName = poiItemName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPoiCellItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent lets the inflater size the root from it, while false defers attaching to
        // the explicit addView below. That addView call needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_poi_cell_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPoiCellItemBinding bind(@NonNull View rootView) {
        int id;
        // Lookup order is image first, then name. id keeps the value of the lookup that failed, so
        // the message after the block can report it.
        missingId: {
            id = R.id.poiItemImage;
            ImageView poiItemImage = ViewBindings.findChildViewById(rootView, id);
            if (poiItemImage == null) {
                break missingId;
            }

            id = R.id.poiItemName;
            TextView poiItemName = ViewBindings.findChildViewById(rootView, id);
            if (poiItemName == null) {
                break missingId;
            }

            // A root that is not a LinearLayout makes this cast throw ClassCastException.
            return new FragmentPoiCellItemBinding((LinearLayout) rootView, poiItemImage, poiItemName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
