/*
 * Feeds a RecyclerView of floor buttons labelled with short names and tracks the one highlighted
 * row by its index. setFloors replaces the list, and selectFloor moves the highlight by rebinding
 * the old and new rows. Each holder styles itself from that index when it is bound, and a tap
 * highlights the row at once and reports its position and floor to InnerSelectedFloorListener.
 */
package com.calvitia.ui.map.floorselector;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.MapFloorSelectorItemBinding;

import java.util.ArrayList;
import java.util.List;

final class FloorSelectorAdapter extends RecyclerView.Adapter<FloorSelectorAdapter.FloorViewHolder> {

    private List<FloorInfo> floors = new ArrayList<>();
    private final InnerSelectedFloorListener listener;

    /**
     * Index into floors of the highlighted row. It starts at 0, so the first row is highlighted
     * until selectFloor moves it.
     */
    private int selectedPosition;

    FloorSelectorAdapter(InnerSelectedFloorListener listener) {
        this.listener = listener;
    }

    /**
     * List.equals compares element by element, so an equal list skips the full rebind. Otherwise
     * the given list is kept by reference, and selectedPosition stays unchanged.
     */
    public final void setFloors(List<FloorInfo> floors) {
        if (this.floors.equals(floors)) {
            return;
        }
        this.floors = floors;
        notifyDataSetChanged();
    }

    final void selectFloor(FloorInfo floorInfo) {
        // indexOf matches by FloorInfo.equals and returns -1 when the floor is not present. Moving
        // from 0 to 2, for example, notifies rows 0 and 2, so only those rebind.
        int newFloorPosition = floors.indexOf(floorInfo);
        if (selectedPosition == newFloorPosition) return;
        notifyItemChanged(selectedPosition);
        selectedPosition = newFloorPosition;
        notifyItemChanged(selectedPosition);
    }

    @Override
    public final int getItemCount() {
        return floors.size();
    }

    @NonNull
    @Override
    public final FloorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        MapFloorSelectorItemBinding binding = DataBindingUtil.inflate(
                li,
                R.layout.map_floor_selector_item,
                parent,
                false
        );
        return new FloorViewHolder(binding, listener);
    }

    @Override
    public final void onBindViewHolder(@NonNull FloorViewHolder holder, int position) {
        holder.bind(floors.get(position), selectedPosition);
    }

    static final class FloorViewHolder extends RecyclerView.ViewHolder {

        private final InnerSelectedFloorListener listener;
        MapFloorSelectorItemBinding binding;
        private final Resources resources;

        FloorViewHolder(@NonNull MapFloorSelectorItemBinding binding,
                        InnerSelectedFloorListener listener) {
            super(binding.getRoot());
            this.binding = binding;
            this.listener = listener;
            resources = binding.getRoot().getResources();
        }

        final void bind(FloorInfo floorInfo, int selectedPosition) {
            binding.selectorItemTitle.setText(floorInfo.getShortName());
            // Compares against the holder's current position, so a recycled holder restyles itself
            // to match the selection.
            updateSelection(selectedPosition == getAbsoluteAdapterPosition());

            // The position is read again at click time. The tap does not change the adapter's
            // selectedPosition, so the previous row stays highlighted until selectFloor runs.
            binding.getRoot().setOnClickListener(view -> {
                updateSelection(true);
                listener.onFloorSelected(getAbsoluteAdapterPosition(), floorInfo);
            });
        }

        /**
         * Sets the colour and background in both branches because holders are reused and would
         * otherwise keep the previous row's style.
         */
        private void updateSelection(boolean selected) {
            binding.selectorItemTitle.setSelected(selected);
            if (selected) {
                @ColorInt final int textColor =
                        resources.getColor(R.color.button_bg_color, null);
                binding.selectorItemTitle.setTextColor(textColor);
                binding.selectorItemTitle.setBackground(
                        resources.getDrawable(R.drawable.bg_selected_floor)
                );
            } else {
                @ColorInt final int textColor =
                        resources.getColor(R.color.text_theme, null);
                binding.selectorItemTitle.setTextColor(textColor);
                binding.selectorItemTitle.setBackground(null);
            }
        }
    }

    interface InnerSelectedFloorListener {
        void onFloorSelected(int floorPosition, FloorInfo floorInfo);
    }

}
