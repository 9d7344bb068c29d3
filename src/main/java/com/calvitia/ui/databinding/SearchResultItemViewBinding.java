/*
 * Binds a search result row: a ConstraintLayout root with an image, a title and two subtitles.
 * inflate builds the row and passes it to bind. bind looks each child up by ID and either builds
 * the binding or throws an exception naming the first missing view.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvitia.ui.R;

/**
 * View binding of layout search_result_item_view (written in the view-binding generator's style).
 */
public final class SearchResultItemViewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final TextView tvSubtitle1;

    @NonNull
    public final TextView tvSubtitle2;

    @NonNull
    public final TextView tvTitle;

    /**
     * Only bind calls this; its argument order (subtitles before title) differs from the order
     * bind looks the views up.
     */
    private SearchResultItemViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView, @NonNull TextView tvSubtitle1, @NonNull TextView tvSubtitle2, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.tvSubtitle1 = tvSubtitle1;
        this.tvSubtitle2 = tvSubtitle2;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchResultItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates without attaching so the parent's layout params apply; when attachToParent is
        // true the view is added to parent directly, so parent must not be null.
        View root = inflater.inflate(R.layout.search_result_item_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchResultItemViewBinding bind(@NonNull View rootView) {
        // Holds the ID being looked up, so after a failed lookup it names the view that was
        // missing.
        int id;
        // Each failed lookup breaks out of this block to the error path below; the block returns
        // only when all four views are found.
        missingId: {
            id = R.id.imageView;
            // ViewBindings.findChildViewById searches under rootView and returns null when no view
            // has the ID.
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.tvSubtitle1;
            TextView tvSubtitle1 = ViewBindings.findChildViewById(rootView, id);
            if (tvSubtitle1 == null) {
                break missingId;
            }

            id = R.id.tvSubtitle2;
            TextView tvSubtitle2 = ViewBindings.findChildViewById(rootView, id);
            if (tvSubtitle2 == null) {
                break missingId;
            }

            // The root cast assumes the layout's top view is a ConstraintLayout.
            return new SearchResultItemViewBinding((ConstraintLayout) rootView, imageView, tvSubtitle1, tvSubtitle2, tvTitle);
        }
        // Turns the last attempted ID into its resource name for the exception message; a missing
        // title gives a name ending in id/tvTitle.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
