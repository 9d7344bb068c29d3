/*
 * Lists places to pick a position from and narrows them by typed text. Each row shows the place
 * name over a line built from its category plus its building's short name and floor's long name,
 * both looked up through CoreApi by the stored ids. A tap sends those ids to the EventListener.
 * The Filter swaps the shown list for matches from the full list, which itself never changes.
 * Clearing the text therefore brings back every place that has a name or a category.
 */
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
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.ui.models.internal.LocationChooserModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The places to choose a position from, each with its category, building and floor; the filter
 * keeps those whose name or category contains the typed text.
 */
public class LocationChooserAdapter extends RecyclerView.Adapter<LocationChooserAdapter.ViewHolder> implements Filterable {

    public interface EventListener {
        void onLocationSelected(int propertyId, int buildingId, int floorId, int entityId);
    }

    private final CoreApi coreApi;
    private final List<LocationChooserModel> locations;
    private final EventListener listener;
    /**
     * Starts as the very same list as locations, and each filter result replaces it rather than
     * editing it.
     */
    private List<LocationChooserModel> shown;

    public LocationChooserAdapter(CoreApi coreApi, List<LocationChooserModel> locations, EventListener listener) {
        this.coreApi = coreApi;
        this.locations = locations == null ? new ArrayList<>() : locations;
        this.listener = listener;
        this.shown = this.locations;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LocationChooserModel model = shown.get(position);
        PropertyInfo property = coreApi.properties().getInfo(model.getPropertyId());
        // Each lookup may fail. A missing property or building leaves the later parts null, and
        // those parts are simply left out of the second line.
        BuildingInfo building = property == null ? null : property.getBuildingInfos().get(model.getBuildingId());
        FloorInfo floor = building == null ? null : building.getFloorInfo(model.getFloorId());
        holder.name.setText(model.getEntityName());
        // Joins the non-empty parts with " · ". For example, category "Food", building "T1" and no
        // floor name give "Food · T1", and a place with none of them gets an empty line.
        holder.place.setText(Stream.of(model.getCategoryName(), building == null ? null : building.getShortName(),
                        floor == null ? null : floor.getLongName())
                .filter(part -> part != null && !part.isEmpty()).collect(Collectors.joining(" · ")));
        // The ids come from the bound model, not from the position, so a tap reports the right
        // place even after filtering changes which rows are shown.
        holder.itemView.setOnClickListener(v -> listener.onLocationSelected(model.getPropertyId(),
                model.getBuildingId(), model.getFloorId(), model.getEntityId()));
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Lower-cased with the default locale, as the compared values are in contains, so
                // typing "CAF" matches "Café". A null or empty constraint becomes "", which every
                // non-null value contains.
                String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                FilterResults results = new FilterResults();
                results.values = locations.stream().filter(model -> contains(model.getEntityName(), text)
                        || contains(model.getCategoryName(), text)).collect(Collectors.toList());
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter runs performFiltering on a worker thread and then calls this on the main
                // thread. The whole result list is swapped in and every row is redrawn.
                shown = (List<LocationChooserModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private static boolean contains(String value, String text) {
        return value != null && value.toLowerCase(Locale.getDefault()).contains(text);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView place;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(android.R.id.text1);
            place = itemView.findViewById(android.R.id.text2);
        }
    }
}
