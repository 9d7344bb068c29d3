/*
 * Maps the search dialog's views and its included search-fragment layout onto typed fields. The
 * public constructor has mapBindings walk the inflated tree into a four-slot array, using the
 * static include table and ID table. The private constructor casts each slot to its field, links
 * the nested binding, and then tags the root with this binding.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout search_dialog_fragment (written in the data-binding compiler's style).
 */
public class SearchDialogFragmentBinding extends ViewsBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // The size 4 matches the binding array: slot 0 is the root, slots 1 and 2 are ID-matched
        // views, and slot 3 is the include.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        // Inside the view at slot 0, the include tagged layout_search_fragment is bound into slot
        // 3 as a nested binding.
        sIncludes.setIncludes(0,
                new String[] {"layout_search_fragment"},
                new int[] {3},
                new int[] {R.layout.layout_search_fragment});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.searchView, 1);
        sViewsWithIds.put(R.id.searchNoResults, 2);
    }

    @NonNull
    public final LayoutSearchFragmentBinding layoutSearchFragment;
    @NonNull
    public final TextView searchNoResults;
    @NonNull
    public final SearchView searchView;

    public SearchDialogFragmentBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private SearchDialogFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        layoutSearchFragment = (LayoutSearchFragmentBinding) bindings[3];
        searchNoResults = (TextView) bindings[2];
        searchView = (SearchView) bindings[1];
        // Links the nested binding to this one as its container.
        setContainedBinding(layoutSearchFragment);
        ((View) bindings[0]).setTag(null);
        // The binding tag on slot 0 has just been cleared; the root is now tagged with this
        // binding so the binding can be found from the view.
        setRootTag(root);
        // Runs last, once every field is assigned.
        invalidateAll();
    }
}
