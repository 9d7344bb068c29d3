/*
 * Gives typed access to the eleven views of route_preview_top_fragment: previous and next image
 * buttons, five texts, a TabLayout, a ConstraintLayout, a RecyclerView and an info text. The
 * public constructor asks mapBindings for a 12-slot array for root, using sViewsWithIds to put
 * each id at its slot. The private constructor then casts slots 1 to 11 into the final fields.
 * Slot 0 is unmapped and only has its tag cleared.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Binding of layout route_preview_top_fragment (written in the data-binding compiler's style).
 */
public class RoutePreviewTopFragmentBinding extends ViewsBinding {
    /**
     * Indices run 1 to 11 in put order, with ibPrev first and tvInfo last, and each must match the
     * read of its field in the private constructor.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.ibPrev, 1);
        sViewsWithIds.put(R.id.tvFromLabel, 2);
        sViewsWithIds.put(R.id.tvFrom, 3);
        sViewsWithIds.put(R.id.tvFromStartMsg, 4);
        sViewsWithIds.put(R.id.tvToLabel, 5);
        sViewsWithIds.put(R.id.tvTo, 6);
        sViewsWithIds.put(R.id.ibNext, 7);
        sViewsWithIds.put(R.id.tabLayout, 8);
        sViewsWithIds.put(R.id.clSegmentsContainer, 9);
        sViewsWithIds.put(R.id.rvSegments, 10);
        sViewsWithIds.put(R.id.tvInfo, 11);
    }

    @NonNull
    public final ImageButton ibPrev;
    @NonNull
    public final TextView tvFromLabel;
    @NonNull
    public final TextView tvFrom;
    @NonNull
    public final TextView tvFromStartMsg;
    @NonNull
    public final TextView tvToLabel;
    @NonNull
    public final TextView tvTo;
    @NonNull
    public final ImageButton ibNext;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final ConstraintLayout clSegmentsContainer;
    @NonNull
    public final RecyclerView rvSegments;
    @NonNull
    public final TextView tvInfo;

    public RoutePreviewTopFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // 12 slots are slot 0 plus the eleven mapped indices, the highest being 11 for tvInfo.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
    }

    private RoutePreviewTopFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        ibPrev = (ImageButton) bindings[1];
        tvFromLabel = (TextView) bindings[2];
        tvFrom = (TextView) bindings[3];
        tvFromStartMsg = (TextView) bindings[4];
        tvToLabel = (TextView) bindings[5];
        tvTo = (TextView) bindings[6];
        ibNext = (ImageButton) bindings[7];
        // TabLayout comes from the Material components library, and the view at slot 8 must be
        // that type for this cast to pass.
        tabLayout = (TabLayout) bindings[8];
        clSegmentsContainer = (ConstraintLayout) bindings[9];
        rvSegments = (RecyclerView) bindings[10];
        tvInfo = (TextView) bindings[11];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
