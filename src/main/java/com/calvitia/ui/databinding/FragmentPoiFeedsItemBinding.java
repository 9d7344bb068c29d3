/*
 * Binds the fragment_poi_feeds_item layout, whose root is itself the RecyclerView exposed as
 * recyclerPromotions. inflate creates the view and bind wraps it without searching for children.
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
 * View binding of layout fragment_poi_feeds_item (written in the view-binding generator's style).
 */
public final class FragmentPoiFeedsItemBinding implements ViewBinding {
    @NonNull
    private final RecyclerView rootView;

    @NonNull
    public final RecyclerView recyclerPromotions;

    private FragmentPoiFeedsItemBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView recyclerPromotions) {
        this.rootView = rootView;
        this.recyclerPromotions = recyclerPromotions;
    }

    @Override
    @NonNull
    public RecyclerView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPoiFeedsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attaching is left to addView, which runs only when asked and then requires a non-null
        // parent.
        View root = inflater.inflate(R.layout.fragment_poi_feeds_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPoiFeedsItemBinding bind(@NonNull View rootView) {
        // Both fields get the same root. A root that is not a RecyclerView throws
        // ClassCastException here.
        return new FragmentPoiFeedsItemBinding((RecyclerView) rootView, (RecyclerView) rootView);
    }
}
