/*
 * Wraps the poi_slider_image_item layout, whose root is itself the image view, so getRoot and
 * poiViewImageContainer return the same object.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvitia.ui.R;

/**
 * View binding of layout poi_slider_image_item (written in the view-binding generator's style).
 */
public final class PoiSliderImageItemBinding implements ViewBinding {
    @NonNull
    private final ImageView rootView;

    @NonNull
    public final ImageView poiViewImageContainer;

    private PoiSliderImageItemBinding(@NonNull ImageView rootView, @NonNull ImageView poiViewImageContainer) {
        this.rootView = rootView;
        this.poiViewImageContainer = poiViewImageContainer;
    }

    @Override
    @NonNull
    public ImageView getRoot() {
        return rootView;
    }

    @NonNull
    public static PoiSliderImageItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout's own root and still uses parent
        // for layout params. When attachToParent is true, parent must be non-null, since addView
        // is called on it.
        View root = inflater.inflate(R.layout.poi_slider_image_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PoiSliderImageItemBinding bind(@NonNull View rootView) {
        // No child lookup is done, so a root that is not an ImageView fails the cast with
        // ClassCastException.
        return new PoiSliderImageItemBinding((ImageView) rootView, (ImageView) rootView);
    }
}
