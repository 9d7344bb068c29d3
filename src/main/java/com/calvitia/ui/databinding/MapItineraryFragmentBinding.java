/*
 * Binds a RecyclerView adapter to the itinerary destination list and exposes the other six views
 * of the itinerary sheet. setAdapter stores the adapter, raises dirty bit 0x1 and requests a
 * rebind, while invalidateAll sets bit 0x2. executeBindings takes and clears the bits under a lock
 * and, if either was set, hands the stored adapter to itineraryDestinations. The second
 * RecyclerView, itineraryDestinationsDecoration, is not touched by any binding step here.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.library.baseAdapters.BR;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;

/**
 * Binding of layout map_itinerary_fragment (written in the data-binding compiler's style):
 * variable adapter, the adapter of the stop list (ItineraryAdapter).
 */
public class MapItineraryFragmentBinding extends ViewsBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.itineraryDestinations, 1);
        sViewsWithIds.put(R.id.ibCloseNavigationSheet, 2);
        sViewsWithIds.put(R.id.itineraryDestinationsDecoration, 3);
        sViewsWithIds.put(R.id.itinerarySwapButton, 4);
        sViewsWithIds.put(R.id.itineraryAddDestinationButton, 5);
        sViewsWithIds.put(R.id.itineraryRouteOptionsButton, 6);
        sViewsWithIds.put(R.id.itineraryDirectionsButton, 7);
    }

    @NonNull
    public final RecyclerView itineraryDestinations;
    @NonNull
    public final Button ibCloseNavigationSheet;
    @NonNull
    public final RecyclerView itineraryDestinationsDecoration;
    @NonNull
    public final Button itinerarySwapButton;
    @NonNull
    public final Button itineraryAddDestinationButton;
    @NonNull
    public final Button itineraryRouteOptionsButton;
    @NonNull
    public final Button itineraryDirectionsButton;

    /**
     * Holds any adapter type; the wildcard lets one variable serve whatever item type the list
     * shows.
     */
    @Nullable
    protected RecyclerView.Adapter<?> mAdapter;
    /**
     * The constructor's invalidateAll overwrites this with 0x2, so the first bind still calls
     * setAdapter, passing null until an adapter is set.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public MapItineraryFragmentBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private MapItineraryFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        itineraryDestinations = (RecyclerView) bindings[1];
        ibCloseNavigationSheet = (Button) bindings[2];
        itineraryDestinationsDecoration = (RecyclerView) bindings[3];
        itinerarySwapButton = (Button) bindings[4];
        itineraryAddDestinationButton = (Button) bindings[5];
        itineraryRouteOptionsButton = (Button) bindings[6];
        itineraryDirectionsButton = (Button) bindings[7];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment is enough, since either bit alone passes the 0x3 test in
            // executeBindings.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first bind clears the flags.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.adapter == variableId) {
            // A non-adapter object passed under BR.adapter throws ClassCastException here.
            setAdapter((RecyclerView.Adapter<?>) variable);
            return true;
        }
        return false;
    }

    public void setAdapter(@Nullable RecyclerView.Adapter<?> adapter) {
        mAdapter = adapter;
        synchronized (this) {
            // Setting the same adapter twice still marks it dirty, so the list receives setAdapter
            // again on the next pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.adapter);
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Clearing inside the lock keeps a setAdapter call that races with this bind from
            // being lost.
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Example: right after construction the flags are 0x2 and no adapter is set, so
            // setAdapter(null) runs and the list has no adapter. A later setAdapter(a) makes the
            // flags 0x1 and attaches a.
            itineraryDestinations.setAdapter(mAdapter);
        }
    }
}
