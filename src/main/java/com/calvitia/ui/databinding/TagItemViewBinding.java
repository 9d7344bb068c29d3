/*
 * Maps a tag list row onto typed fields: an icon, a title, a subtitle, and image-button edit and
 * delete actions. mapBindings fills a six-slot array from the ID table. The private constructor
 * casts slots 1 to 5 into fields, then swaps the root's binding tag for this binding.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.calvitia.ui.R;

/**
 * Binding of layout tag_item_view (written in the data-binding compiler's style).
 */
public class TagItemViewBinding extends ViewsBinding {
    private static final SparseIntArray sViewsWithIds;

    static {
        // Five IDs take slots 1 to 5; slot 0 is the root, hence the size of 6.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tagItemIcon, 1);
        sViewsWithIds.put(R.id.tagItemTitle, 2);
        sViewsWithIds.put(R.id.tagItemSubtitle, 3);
        sViewsWithIds.put(R.id.btnEdit, 4);
        sViewsWithIds.put(R.id.btnDelete, 5);
    }

    @NonNull
    public final ImageButton btnDelete;
    @NonNull
    public final ImageButton btnEdit;
    @NonNull
    public final ImageView tagItemIcon;
    @NonNull
    public final TextView tagItemSubtitle;
    @NonNull
    public final TextView tagItemTitle;

    public TagItemViewBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private TagItemViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // The edit and delete controls are ImageButtons here, so a plain Button in the layout
        // would fail these casts.
        btnDelete = (ImageButton) bindings[5];
        btnEdit = (ImageButton) bindings[4];
        tagItemIcon = (ImageView) bindings[1];
        tagItemSubtitle = (TextView) bindings[3];
        tagItemTitle = (TextView) bindings[2];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Last step, after all fields are assigned.
        invalidateAll();
    }
}
