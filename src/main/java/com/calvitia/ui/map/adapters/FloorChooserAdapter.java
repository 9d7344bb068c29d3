/*
 * Shows one tappable row per floor in the list it was given, in that order, and passes the tapped
 * row's FloorInfo to the Listener. Each row is a data-bound layout made in onCreateViewHolder;
 * onBindViewHolder fills its title and sets the click action for whatever floor that holder now
 * shows.
 */
package com.calvitia.ui.map.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.MapFloorSelectorItemBinding;

import java.util.List;

/**
 * Rows of the floor list dialog, one per floor in the given order; a tap reports the floor.
 */
public class FloorChooserAdapter extends RecyclerView.Adapter<FloorChooserAdapter.FloorViewHolder> {

    public interface Listener {
        void onFloorClicked(FloorInfo floorInfo);
    }

    /**
     * Held as passed, not copied, so its size and order are exactly what the rows show.
     */
    private final List<FloorInfo> floors;
    private final Listener listener;

    public FloorChooserAdapter(List<FloorInfo> floors, Listener listener) {
        this.floors = floors;
        this.listener = listener;
    }

    @NonNull
    @Override
    public FloorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FloorViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.map_floor_selector_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FloorViewHolder holder, int position) {
        FloorInfo floor = floors.get(position);
        // The long name, e.g. "Departures", else the short one.
        String name = floor.getLongName();
        // An empty long name counts as missing, so a floor whose long name is "" shows its short
        // name.
        holder.binding.selectorItemTitle.setText(name == null || name.isEmpty() ? floor.getShortName() : name);
        // Set again on every bind, so a reused holder reports the floor it shows now, not the one
        // it was first bound to.
        holder.binding.getRoot().setOnClickListener(v -> listener.onFloorClicked(floor));
    }

    @Override
    public int getItemCount() {
        return floors.size();
    }

    static final class FloorViewHolder extends RecyclerView.ViewHolder {
        final MapFloorSelectorItemBinding binding;

        FloorViewHolder(MapFloorSelectorItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
