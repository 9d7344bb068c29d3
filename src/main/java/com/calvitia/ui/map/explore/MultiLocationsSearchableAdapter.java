/*
 * Displays MultiLocationModel rows in a RecyclerView and reports the tapped row through Listener.
 * setItems replaces the list and dispatches a computed diff; each holder binds its text fields and
 * observes the row's landmark LiveData with the given lifecycle owner, dropping the previous row's
 * observer on rebind. getNearestItem picks the row with the smallest known distance.
 */
package com.calvitia.ui.map.explore;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.positioning.util.DiffCallback;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.SearchEntityMultiLocationsItemviewBinding;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MultiLocationsSearchableAdapter extends RecyclerView.Adapter<MultiLocationsSearchableAdapter.SearchEntityMultiLocationsViewHolder> {
    private final List<MultiLocationModel> items = new ArrayList<>();
    private final LifecycleOwner lifecycleOwner;
    private final Listener listener;

    public MultiLocationsSearchableAdapter(LifecycleOwner owner, Listener listener) {
        this.lifecycleOwner = owner;
        this.listener = listener;
    }

    /**
     * The diff is computed on the calling thread against a copy of the current list, since the
     * internal list is cleared before the updates are dispatched.
     */
    public void setItems(List<MultiLocationModel> items) {
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffCallback(new ArrayList<>(this.items), items));

        this.items.clear();
        this.items.addAll(items);

        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * Returns the internal list itself, so changes to it bypass the adapter's notifications.
     */
    public List<MultiLocationModel> getItems() {
        return items;
    }

    /**
     * Rows without a distance count as Double.MAX_VALUE; for distances null, 7.2, 3.1 the 3.1 row
     * is returned. If all distances are null the first row wins, and an empty list gives null.
     */
    public MultiLocationModel getNearestItem() {
        return items.stream().min(Comparator.comparingDouble(e -> {
            Float distance = e.getDistanceFromUser();
            return (distance != null) ? distance : Double.MAX_VALUE; // Handle absent values
        })).orElse(null);
    }

    @NonNull
    @Override
    public SearchEntityMultiLocationsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SearchEntityMultiLocationsItemviewBinding itemBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.search_entity_multi_locations_itemview, parent, false);
        return new SearchEntityMultiLocationsViewHolder(itemBinding, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchEntityMultiLocationsViewHolder holder, int position) {
        MultiLocationModel item = items.get(position);
        holder.bind(lifecycleOwner, item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class SearchEntityMultiLocationsViewHolder extends RecyclerView.ViewHolder {
        private final SearchEntityMultiLocationsItemviewBinding binding;
        private final Context context;
        private final Listener listener;
        // The landmark value this holder follows, so a rebind stops following the earlier row's.
        private LiveData<String> landmarkSource;
        private Observer<String> landmarkObserver;

        SearchEntityMultiLocationsViewHolder(SearchEntityMultiLocationsItemviewBinding binding, Listener listener) {
            super(binding.getRoot());
            this.binding = binding;
            this.context = binding.getRoot().getContext();
            this.listener = listener;
        }

        public void bind(LifecycleOwner lifecycleOwner, MultiLocationModel model) {
            // The click listener is set on every bind so it always reports the model currently
            // shown by this recycled holder.
            binding.clExploreNavigationOptionItem.setOnClickListener(v -> {
                listener.onItemSelected(model);
            });

            Number distanceFromUser = model.getDistanceFromUser();
            if (distanceFromUser != null) {
                // The distance is floored to whole metres, so 12.9 shows as 12.
                binding.tvDistance.setText(context.getString(R.string.distance_m, (int) Math.floor(distanceFromUser.floatValue())));
            } else {
                binding.tvDistance.setText("");
            }

            binding.tvBuildingName.setText(model.getBuildingName());
            binding.tvFloorName.setText(model.getFloorName());
            // When both building and floor names are missing, the search entity's name takes the
            // building slot.
            if (model.getBuildingName() == null && model.getFloorName() == null) {
                binding.tvBuildingName.setText(model.getSearchEntityName());
            }


            // Holders are recycled, so the earlier row's observer is removed first or its late
            // landmark value would overwrite this row.
            if (landmarkSource != null) {
                landmarkSource.removeObserver(landmarkObserver);
                landmarkSource = null;
            }
            if (lifecycleOwner != null) {
                landmarkSource = model.getNearByLandmarkName();
                landmarkObserver = landmarkName -> {
                    // The update is deferred to the row view's message queue rather than applied
                    // within the observer call.
                    binding.getRoot().post(() -> {
                        // A null or empty name hides the landmark line; both branches hide the
                        // progress bar.
                        if (!TextUtils.isEmpty(landmarkName)) {
                            String nearbyLandmarksText = context.getString(R.string.near_landmark, landmarkName);
                            binding.tvNearbyLandmarks.setText(nearbyLandmarksText);
                            binding.tvNearbyLandmarks.setVisibility(View.VISIBLE);
                            binding.pbNearbyLandmarks.setVisibility(View.GONE);
                        } else {
                            binding.tvNearbyLandmarks.setText("");
                            binding.tvNearbyLandmarks.setVisibility(View.GONE);
                            binding.pbNearbyLandmarks.setVisibility(View.GONE);
                        }
                    });
                };
                landmarkSource.observe(lifecycleOwner, landmarkObserver);
            } else {
                // Without a lifecycle owner nothing is observed, so the landmark line and progress
                // bar are hidden right away.
                binding.tvNearbyLandmarks.setText("");
                binding.tvNearbyLandmarks.setVisibility(View.GONE);
                binding.pbNearbyLandmarks.setVisibility(View.GONE);
            }
        }
    }

    public interface Listener {
        /**
         * Called with the model of the tapped row.
         */
        void onItemSelected(MultiLocationModel model);
    }
}
