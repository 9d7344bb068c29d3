/*
 * Maps the searchables screen's title, progress bar, empty-list message and RecyclerView onto
 * typed fields. mapBindings fills a five-slot array using the ID table, and the private
 * constructor casts each ID-matched slot into its field. The root at slot 0 only has its tag
 * cleared and is then tagged with this binding.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;

/**
 * Binding of layout searchables_fragment (written in the data-binding compiler's style).
 */
public class SearchablesFragmentBinding extends ViewsBinding {
    private static final SparseIntArray sViewsWithIds;

    static {
        // Four IDs take slots 1 to 4; slot 0 is the root, so the array needs 5 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.progressBar, 2);
        sViewsWithIds.put(R.id.exploreNoItems, 3);
        sViewsWithIds.put(R.id.exploreRecycler, 4);
    }

    @NonNull
    public final TextView exploreNoItems;
    @NonNull
    public final RecyclerView exploreRecycler;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView title;

    public SearchablesFragmentBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private SearchablesFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        exploreNoItems = (TextView) bindings[3];
        exploreRecycler = (RecyclerView) bindings[4];
        progressBar = (ProgressBar) bindings[2];
        title = (TextView) bindings[1];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Called last, once all fields are set.
        invalidateAll();
    }
}
