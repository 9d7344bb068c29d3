/*
 * Draws one icon per itinerary row beside the stop list. The row count comes only from setSize, so
 * nothing shows until it is called. Each row's icon depends on its position, and the first row's
 * icon also depends on the view model's current first stop.
 */
package com.calvitia.ui.map.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;
import com.calvitia.ui.map.MapViewModel;
import com.calvitia.ui.models.beans.map.ItineraryItem;

/**
 * The icon column beside the itinerary's stops: my location or a start dot, stop dots, and the
 * destination.
 */
public class ItineraryDecorationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final MapViewModel viewModel;
    private int size;

    public ItineraryDecorationAdapter(MapViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setSize(int size) {
        this.size = size;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itinerary_decoration_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int icon;
        // The last row is checked first, so with size 1 the single row shows the destination icon.
        // With size 3, row 0 shows the start icon, row 1 a segment dot and row 2 the destination.
        if (position == size - 1) {
            icon = R.drawable.ic_instruction_destination;
        } else if (position == 0) {
            ItineraryItem start = viewModel.getMapUiApi().itinerary().get(0);
            // A null first stop gets the start dot, as does any start that is not the current
            // location.
            icon = start != null && start.isCurrentLocation() ? R.drawable.ic_my_position : R.drawable.route_leg_start_dot;
        } else {
            icon = R.drawable.segment_dot;
        }
        ((ImageView) holder.itemView).setImageResource(icon);
    }

    @Override
    public int getItemCount() {
        return size;
    }
}
