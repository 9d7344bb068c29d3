/*
 * Binds the tag detail screen: cover and logo images, a title, a favorite checkbox, three subtitle
 * lines, navigate, add-to-itinerary, edit and delete buttons, and the root LinearLayout. The
 * public constructor has mapBindings fill a twelve-slot array from the ID table. The private
 * constructor casts every slot, the root included, into a field before tagging the root with this
 * binding. The static inflate method inflates the layout through the data-binding library with its
 * default component.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout tag_detail_fragment (written in the data-binding compiler's style).
 */
public class TagDetailFragmentBinding extends ViewsBinding {
    private static final SparseIntArray sViewsWithIds;

    static {
        // Eleven IDs take slots 1 to 11; slot 0 is the root, so 12 is passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivSingleCover, 1);
        sViewsWithIds.put(R.id.ivLogo, 2);
        sViewsWithIds.put(R.id.tvTitle, 3);
        sViewsWithIds.put(R.id.cbFavorite, 4);
        sViewsWithIds.put(R.id.tvSubtitle1, 5);
        sViewsWithIds.put(R.id.tvSubTitle2a, 6);
        sViewsWithIds.put(R.id.tvSubTitle2b, 7);
        sViewsWithIds.put(R.id.btnNavigate, 8);
        sViewsWithIds.put(R.id.btnAddToItinerary, 9);
        sViewsWithIds.put(R.id.btnEdit, 10);
        sViewsWithIds.put(R.id.btnDelete, 11);
    }

    @NonNull
    public final Button btnAddToItinerary;
    @NonNull
    public final Button btnDelete;
    @NonNull
    public final Button btnEdit;
    @NonNull
    public final Button btnNavigate;
    @NonNull
    public final CheckBox cbFavorite;
    @NonNull
    public final LinearLayout clTagDetail;
    @NonNull
    public final ImageView ivLogo;
    @NonNull
    public final ImageView ivSingleCover;
    @NonNull
    public final TextView tvSubtitle1;
    @NonNull
    public final TextView tvSubTitle2a;
    @NonNull
    public final TextView tvSubTitle2b;
    @NonNull
    public final TextView tvTitle;

    public TagDetailFragmentBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
    }

    private TagDetailFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        btnAddToItinerary = (Button) bindings[9];
        btnDelete = (Button) bindings[11];
        btnEdit = (Button) bindings[10];
        btnNavigate = (Button) bindings[8];
        cbFavorite = (CheckBox) bindings[4];
        // The root comes from slot 0, not from the ID table, and the cast requires a LinearLayout
        // at the top of the layout.
        clTagDetail = (LinearLayout) bindings[0];
        ivLogo = (ImageView) bindings[2];
        ivSingleCover = (ImageView) bindings[1];
        tvSubtitle1 = (TextView) bindings[5];
        tvSubTitle2a = (TextView) bindings[6];
        tvSubTitle2b = (TextView) bindings[7];
        tvTitle = (TextView) bindings[3];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Called last, after every field is set.
        invalidateAll();
    }

    @NonNull
    public static TagDetailFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // inflateInternal inflates the layout and returns the binding the data-binding library
        // creates for it, using the default component from DataBindingUtil.
        return ViewDataBinding.<TagDetailFragmentBinding>inflateInternal(inflater, R.layout.tag_detail_fragment, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }
}
