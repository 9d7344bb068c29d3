/*
 * Wraps a layout whose root is a single TextView. inflate builds the view and hands it to bind,
 * which casts that one view into both the root and tvTitle, so the two fields hold the same
 * object.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvitia.ui.R;

/**
 * View binding of layout search_result_item_header_view (written in the view-binding generator's style).
 */
public final class SearchResultItemHeaderViewBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView tvTitle;

    private SearchResultItemHeaderViewBinding(@NonNull TextView rootView, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchResultItemHeaderViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attach false so the parent only supplies layout params; attaching, if
        // asked, is done next by hand, and then parent must not be null.
        View root = inflater.inflate(R.layout.search_result_item_header_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchResultItemHeaderViewBinding bind(@NonNull View rootView) {
        // The root is cast to TextView twice because the title is the root; a root of another type
        // throws ClassCastException.
        return new SearchResultItemHeaderViewBinding((TextView) rootView, (TextView) rootView);
    }
}
