/*
 * Lists the itinerary stops and turns each list change into fine-grained RecyclerView updates.
 * updateList compares the old and new lists and dispatches only moves, inserts and removals. Each
 * row's remove button reports its current position and stop to the RemoveListener. A tap on the
 * row asks the activity's MapViewModel to open the destination search for that stop and position.
 * The adapter's own list is what binding and both click actions read.
 */
package com.calvitia.ui.map.adapters;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;
import com.calvitia.ui.map.MapViewModel;
import com.calvitia.ui.models.beans.map.ItineraryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The stops of the itinerary. A tap on a stop lets the user choose another place for it; its
 * remove button goes to the RemoveListener.
 */
public class ItineraryAdapter extends RecyclerView.Adapter<ItineraryAdapter.ViewHolder> {

    public interface RemoveListener {
        void onRemove(int index, ItineraryItem item);
    }

    private final List<ItineraryItem> items = new ArrayList<>();
    private final RemoveListener removeListener;

    public ItineraryAdapter(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * Shows the new list through the moves, inserts and removals that lead to it, so a row being
     * dragged keeps its holder.
     */
    public void updateList(List<ItineraryItem> newItems) {
        // A snapshot taken before items is replaced, so the diff compares against the rows the
        // RecyclerView currently shows.
        List<ItineraryItem> oldItems = new ArrayList<>(items);
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                // Stops are matched by equals, and contents are judged the same way, so a matched
                // stop is never rebound. A stop whose change alters equals shows as a removal plus
                // an insertion. Reordering [A, B, C] to [A, C, B] gives a single move.
                return oldItems.get(oldPosition).equals(newItems.get(newPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return areItemsTheSame(oldPosition, newPosition);
            }
        });
        items.clear();
        items.addAll(newItems);
        // Dispatched only after items holds the new list, because the RecyclerView reads counts
        // and rows from the adapter as it applies each update.
        diff.dispatchUpdatesTo(this);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.itinerary_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.name.setText(items.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tvStopName);
            view.findViewById(R.id.ibRemoveStop).setOnClickListener(v -> {
                // NO_POSITION means the row is being removed or is not laid out yet, so the tap is
                // dropped instead of reporting a stale index.
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    removeListener.onRemove(position, items.get(position));
                }
            });
            view.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                Context context = v.getContext();
                // The view's context can be a wrapper, such as a theme wrapper, so base contexts
                // are followed until a FragmentActivity turns up. An activity is itself a
                // ContextWrapper, which is why the FragmentActivity test comes first: it stops the
                // walk there.
                while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (position != RecyclerView.NO_POSITION && context instanceof FragmentActivity) {
                    // the map screens share the activity's view model, which exists by now
                    new ViewModelProvider((FragmentActivity) context).get(MapViewModel.class)
                            .showChooseDestinationSearchDialogFragment(items.get(position), position);
                }
            });
        }
    }
}
