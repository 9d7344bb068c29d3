/*
 * Binds the fragment_poi_divider_item layout, whose single root View is also exposed as
 * poiDivider. bind performs no id lookup, so any View is accepted and no missing-view exception
 * can arise.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvitia.ui.R;

/**
 * View binding of layout fragment_poi_divider_item (written in the view-binding generator's style).
 */
public final class FragmentPoiDividerItemBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View poiDivider;

    private FragmentPoiDividerItemBinding(@NonNull View rootView, @NonNull View poiDivider) {
        this.rootView = rootView;
        this.poiDivider = poiDivider;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPoiDividerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The attach step runs only on request, and then it needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_poi_divider_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPoiDividerItemBinding bind(@NonNull View rootView) {
        // The View casts cannot fail, and root and poiDivider end up as the same object.
        return new FragmentPoiDividerItemBinding((View) rootView, (View) rootView);
    }
}
