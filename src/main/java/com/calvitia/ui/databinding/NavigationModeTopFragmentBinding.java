/*
 * Gives typed access to six views of navigation_mode_top_fragment: two image views, two text
 * views, a progress bar and a LinearLayout. mapBindings fills a 7-slot array for root following
 * sViewsWithIds. The private constructor casts slots 1 to 6 in order into the final fields,
 * leaving slot 0 to have its tag cleared.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.calvitia.ui.R;

/**
 * Binding of layout navigation_mode_top_fragment (written in the data-binding compiler's style).
 */
public class NavigationModeTopFragmentBinding extends ViewsBinding {
    /**
     * The fields with the 1 suffix are separate views at slots 5 and 6, not aliases of imageView
     * and textView at 1 and 3.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.imageView, 1);
        sViewsWithIds.put(R.id.pbRecalculating, 2);
        sViewsWithIds.put(R.id.textView, 3);
        sViewsWithIds.put(R.id.supplementaryInstructionContainer, 4);
        sViewsWithIds.put(R.id.imageView1, 5);
        sViewsWithIds.put(R.id.textView1, 6);
    }

    @NonNull
    public final ImageView imageView;
    @NonNull
    public final ProgressBar pbRecalculating;
    @NonNull
    public final TextView textView;
    @NonNull
    public final LinearLayout supplementaryInstructionContainer;
    @NonNull
    public final ImageView imageView1;
    @NonNull
    public final TextView textView1;

    public NavigationModeTopFragmentBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private NavigationModeTopFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        imageView = (ImageView) bindings[1];
        pbRecalculating = (ProgressBar) bindings[2];
        textView = (TextView) bindings[3];
        // A wrong type in any cast here throws ClassCastException while the binding is built, for
        // example a view at slot 4 that is not a LinearLayout.
        supplementaryInstructionContainer = (LinearLayout) bindings[4];
        imageView1 = (ImageView) bindings[5];
        textView1 = (TextView) bindings[6];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
