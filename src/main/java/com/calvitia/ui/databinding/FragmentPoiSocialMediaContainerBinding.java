/*
 * Binds the fragment_poi_social_media_container layout, whose root is itself the RecyclerView
 * exposed as rvPoiSocialMediaButtons. inflate creates the view and bind wraps it without searching
 * for children, so no missing-view error can occur.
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
 * View binding of layout fragment_poi_social_media_container (written in the view-binding generator's style).
 */
public final class FragmentPoiSocialMediaContainerBinding implements ViewBinding {
    @NonNull
    private final RecyclerView rootView;

    @NonNull
    public final RecyclerView rvPoiSocialMediaButtons;

    private FragmentPoiSocialMediaContainerBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView rvPoiSocialMediaButtons) {
        this.rootView = rootView;
        this.rvPoiSocialMediaButtons = rvPoiSocialMediaButtons;
    }

    @Override
    @NonNull
    public RecyclerView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPoiSocialMediaContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent only supplies layout params here. The explicit addView runs when attachToParent
        // is true and requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_poi_social_media_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPoiSocialMediaContainerBinding bind(@NonNull View rootView) {
        // The same root fills both fields. It must be a RecyclerView, or the cast throws
        // ClassCastException.
        return new FragmentPoiSocialMediaContainerBinding((RecyclerView) rootView, (RecyclerView) rootView);
    }
}
