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
import com.calvitia.ui.map.adapters.ItineraryAdapter;

/**
 * Binding of layout map_itinerary_fragment (written in the data-binding compiler's style):
 * variable adapter, the adapter of the destination list.
 */
public class MapItineraryFragmentBinding extends ViewsBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.ibCloseNavigationSheet, 1);
        sViewsWithIds.put(R.id.itineraryDestinationsDecoration, 2);
        sViewsWithIds.put(R.id.itineraryDestinations, 3);
        sViewsWithIds.put(R.id.itinerarySwapButton, 4);
        sViewsWithIds.put(R.id.itineraryAddDestinationButton, 5);
        sViewsWithIds.put(R.id.itineraryRouteOptionsButton, 6);
        sViewsWithIds.put(R.id.itineraryDirectionsButton, 7);
    }

    @NonNull
    public final Button ibCloseNavigationSheet;
    @NonNull
    public final RecyclerView itineraryDestinationsDecoration;
    @NonNull
    public final RecyclerView itineraryDestinations;
    @NonNull
    public final Button itinerarySwapButton;
    @NonNull
    public final Button itineraryAddDestinationButton;
    @NonNull
    public final Button itineraryRouteOptionsButton;
    @NonNull
    public final Button itineraryDirectionsButton;

    private boolean mDirty = true;

    @Nullable
    protected ItineraryAdapter mAdapter;

    public MapItineraryFragmentBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private MapItineraryFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        ibCloseNavigationSheet = (Button) bindings[1];
        itineraryDestinationsDecoration = (RecyclerView) bindings[2];
        itineraryDestinations = (RecyclerView) bindings[3];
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
        mDirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return mDirty;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.adapter == variableId) {
            setAdapter((ItineraryAdapter) variable);
            return true;
        }
        return false;
    }

    public void setAdapter(@Nullable ItineraryAdapter adapter) {
        mAdapter = adapter;
        mDirty = true;
        notifyPropertyChanged(BR.adapter);
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        mDirty = false;
        if (itineraryDestinations.getAdapter() != mAdapter) {
            itineraryDestinations.setAdapter(mAdapter);
        }
    }
}
