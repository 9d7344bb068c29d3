/*
 * Binds the fragment_poi_image_item layout, whose root is itself the RecyclerView exposed as
 * rvPoiImages. inflate creates the view and bind wraps it without any child lookup.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.calvitia.ui.R;

/**
 * View binding of layout fragment_poi_image_item (written in the view-binding generator's style).
 */
public final class FragmentPoiImageItemBinding implements ViewBinding {
    @NonNull
    private final RecyclerView rootView;

    @NonNull
    public final RecyclerView rvPoiImages;

    private FragmentPoiImageItemBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView rvPoiImages) {
        this.rootView = rootView;
        this.rvPoiImages = rvPoiImages;
    }

    @Override
    @NonNull
    public RecyclerView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPoiImageItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attaching is left to addView, which runs only on request and then needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.fragment_poi_image_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPoiImageItemBinding bind(@NonNull View rootView) {
        // root and rvPoiImages are the same object. A root of another type throws
        // ClassCastException.
        return new FragmentPoiImageItemBinding((RecyclerView) rootView, (RecyclerView) rootView);
    }
}
