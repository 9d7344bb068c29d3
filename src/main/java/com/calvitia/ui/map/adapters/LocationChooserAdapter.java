package com.calvitia.ui.map.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.positioning.CoreApi;
import com.calvitia.ui.R;
import com.calvitia.ui.models.internal.LocationChooserModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * The places a user may start from, filtered by a text that their name or category contains.
 */
public class LocationChooserAdapter extends RecyclerView.Adapter<LocationChooserAdapter.ViewHolder> implements Filterable {

    public interface EventListener {
        /** The chosen place, as (propertyId, buildingId, floorId, entityId) of an EntityZone. */
        void onLocationSelected(int propertyId, int buildingId, int floorId, int entityId);
    }

    private final List<LocationChooserModel> locations;
    private List<LocationChooserModel> shown;
    private final EventListener listener;

    public LocationChooserAdapter(CoreApi coreApi, List<LocationChooserModel> locations, EventListener listener) {
        this.locations = locations == null ? new ArrayList<>() : locations;
        this.shown = this.locations;
        this.listener = listener;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                FilterResults results = new FilterResults();
                results.values = locations.stream().filter(l -> contains(l.getEntityName(), text) || contains(l.getCategoryName(), text))
                        .collect(Collectors.toList());
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shown = (List<LocationChooserModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private static boolean contains(String value, String text) {
        return value != null && value.toLowerCase(Locale.getDefault()).contains(text);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.location_chooser_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LocationChooserModel location = shown.get(position);
        holder.name.setText(location.getEntityName());
        holder.category.setText(location.getCategoryName());
        holder.category.setVisibility(location.getCategoryName() == null ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> listener.onLocationSelected(location.getPropertyId(),
                location.getBuildingId(), location.getFloorId(), location.getEntityId()));
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView category;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tvLocationName);
            category = view.findViewById(R.id.tvLocationCategory);
        }
    }
}
