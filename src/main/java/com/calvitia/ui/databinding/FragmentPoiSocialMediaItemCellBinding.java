/*
 * Binds the fragment_poi_social_media_item_cell layout, a FrameLayout root that doubles as
 * poiSocialMediaButtonContainer and holds one ImageView. inflate builds the tree and calls bind.
 * bind checks only for the image view; the container needs no lookup because it is the root
 * itself.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvitia.ui.R;

/**
 * View binding of layout fragment_poi_social_media_item_cell (written in the view-binding generator's style).
 */
public final class FragmentPoiSocialMediaItemCellBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout poiSocialMediaButtonContainer;

    @NonNull
    public final ImageView poiSocialMediaImageButton;

    private FragmentPoiSocialMediaItemCellBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout poiSocialMediaButtonContainer, @NonNull ImageView poiSocialMediaImageButton) {
        this.rootView = rootView;
        this.poiSocialMediaButtonContainer = poiSocialMediaButtonContainer;
        this.poiSocialMediaImageButton = poiSocialMediaImageButton;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPoiSocialMediaItemCellBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The root takes layout params from parent. The later addView needs a non-null parent
        // whenever attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_poi_social_media_item_cell, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPoiSocialMediaItemCellBinding bind(@NonNull View rootView) {
        int id;
        // With one lookup, the block either constructs the binding or exits with id set to
        // R.id.poiSocialMediaImageButton, the only id the error can name.
        missingId: {
            id = R.id.poiSocialMediaImageButton;
            ImageView poiSocialMediaImageButton = ViewBindings.findChildViewById(rootView, id);
            if (poiSocialMediaImageButton == null) {
                break missingId;
            }

            // The root is cast to FrameLayout twice, once for the root field and once for the
            // container field.
            return new FragmentPoiSocialMediaItemCellBinding((FrameLayout) rootView, (FrameLayout) rootView, poiSocialMediaImageButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
