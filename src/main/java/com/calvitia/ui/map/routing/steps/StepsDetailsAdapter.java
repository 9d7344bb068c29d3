/*
 * Shows one list row per route step, with its instruction text and icon, an optional
 * distance-and-time line, dividers that depend on whether it is the last row, and a marker for the
 * highlighted step. setItems replaces the whole row list along with three values that every bind
 * reads: a start message, whether the route starts at the user's location, and the route's index.
 * highlightInstruction changes the highlight flag on the stored rows and rebinds everything, so
 * the marker follows the flag on the next bind. Rows keep their own state, and the view holder
 * only reads it.
 */
package com.calvitia.ui.map.routing.steps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.positioning.coreObjects.DistanceTime;
import com.calvitia.positioning.coreObjects.RouteNode;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.StepsDetailsElementBinding;
import com.calvitia.ui.utils.DistanceStringHelper;
import com.calvitia.ui.utils.common.Settings;

import java.util.ArrayList;
import java.util.List;

public class StepsDetailsAdapter extends RecyclerView.Adapter<StepsDetailsAdapter.StepsDetailViewHolder> {

    /**
     * Owned by the adapter. setItems copies the references from the caller's list into it, so
     * later adds or removes on that list do not change what is shown, but the row objects
     * themselves are shared.
     */
    private final List<StepDetailsAdapterRow> rows = new ArrayList<>();
    private String routingStartMsg;
    private boolean startAtUserLocation;
    private int routeIndex;

    public StepsDetailsAdapter() {}

    public void setItems(List<StepDetailsAdapterRow> list, String routingStartMsg, boolean startAtUserLocation, int routeIndex) {
        this.routingStartMsg = routingStartMsg;
        this.startAtUserLocation = startAtUserLocation;
        this.routeIndex = routeIndex;
        // Clearing before adding replaces the rows rather than appending to them. An empty list
        // leaves no rows, and notifyDataSetChanged then rebinds every visible holder.
        rows.clear();
        rows.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * A null node leaves all highlights as they are. Matching uses RouteNode.equals, so every row
     * equal to the node is highlighted and every other row is cleared. For example, with rows A,
     * B, C and node B, only B ends up highlighted, whatever was lit before.
     */
    public void highlightInstruction(RouteNode node) {
        if (node == null) {
            return;
        }

        for (StepDetailsAdapterRow row : rows) {
            if (node.equals(row.routeNode)) {
                // Skips setting a flag that is already true. The result is the same either way.
                if (!row.highlight) {
                    row.setHighlight(true);
                }
            }
            else {
                row.setHighlight(false);
            }
        }

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StepsDetailViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        StepsDetailsElementBinding elementBinding = DataBindingUtil
                .inflate(inflater, R.layout.steps_details_element, viewGroup, false);
        return new StepsDetailViewHolder(elementBinding);
    }

    @Override
    public void onBindViewHolder(@NonNull StepsDetailViewHolder holder, int position) {
        // The row count is passed so that bind can recognise the last position.
        holder.bind(position, rows.get(position), routingStartMsg, startAtUserLocation, routeIndex, rows.size());
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public static class StepsDetailViewHolder extends RecyclerView.ViewHolder {
        private final StepsDetailsElementBinding binding;

        public StepsDetailViewHolder(StepsDetailsElementBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(int position, StepDetailsAdapterRow row, String routingStartMsg, boolean startAtUserLocation, int routeIndex, int size) {
            // A row without a route node returns before any view is set.
            if (row.routeNode == null) {
                return;
            }
            Context ctx = binding.getRoot().getContext();
            RouteNode.Instruction instruction = row.routeNode.getInstruction(ctx);
            // The start message replaces the instruction text only on the first row of route index
            // 0, when the route does not start at the user's location and the message is
            // non-empty. Because of short-circuiting, routingStartMsg is dereferenced only when
            // the three earlier tests pass, so it must be non-null in that case.
            if (routeIndex == 0 && position == 0 && !startAtUserLocation && !routingStartMsg.isEmpty()) {
                binding.tvInstructionText.setText(routingStartMsg);
            }
            else {
                binding.tvInstructionText.setText(instruction.text);
            }
            // The icon always comes from the instruction, even when the start message replaces its
            // text.
            binding.ivInstructionDirection.setImageResource(instruction.drawableResId);
            if (row.distanceTime != null) {
                String distanceTimeStr;
                DistanceStringHelper.Distance distance;
                // distance unit 2 selects imperial units
                if (Settings.getDistanceUnit(ctx) == Settings.DISTANCE_UNIT_IMPERIAL) {
                    distance = DistanceStringHelper.getRoundedImperialDistanceString(row.distanceTime.getDistanceMeters());
                }
                else {
                    distance = DistanceStringHelper.getRoundedMetricDistanceString(row.distanceTime.getDistanceMeters());
                }
                // Rounds to whole minutes. For example, 2.6 minutes shows as 3 min, while 0.4
                // rounds to 0 and shows as less than 1 min.
                long timeMinutes = Math.round(row.distanceTime.getTimeMinutes());
                if (timeMinutes > 0) {
                    distanceTimeStr = ctx.getString(R.string._min, timeMinutes);
                }
                else {
                    distanceTimeStr = ctx.getString(R.string.less_than_x_min, 1);
                }
                // The distance is put in front of the time, separated by a comma, only when the
                // helper returns a non-empty string. Otherwise only the time is shown.
                if (distance != null && !distance.asString().isEmpty()) {
                    distanceTimeStr = ctx.getString(R.string.string_comma_string, distance.asString(), distanceTimeStr);
                }
                binding.tvDistanceTime.setText(distanceTimeStr);
                // The middle divider appears only for rows with distance and time. The last-row
                // rule below can hide it again.
                binding.stepsDividerView.setVisibility(View.VISIBLE);
            }
            else {
                binding.tvDistanceTime.setText("");
                binding.stepsDividerView.setVisibility(View.GONE);
            }

            // The last row always shows its top and bottom dividers and hides the middle one,
            // whether or not it has a distanceTime. Other rows hide the top and bottom ones.
            if (position == size - 1) {
                binding.stepsTopDividerView.setVisibility(View.VISIBLE);
                binding.stepsBottomDividerView.setVisibility(View.VISIBLE);
                binding.stepsDividerView.setVisibility(View.GONE);
            }
            else {
                binding.stepsTopDividerView.setVisibility(View.GONE);
                binding.stepsBottomDividerView.setVisibility(View.GONE);
            }

            if (row.highlight) {
                binding.ivActive.setVisibility(View.VISIBLE);
            }
            else {
                // INVISIBLE rather than GONE keeps the marker's space, so rows do not shift when
                // the highlight moves.
                binding.ivActive.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fields are package-private and are read directly by the adapter and the holder. highlight
     * starts false, and distanceTime may stay null, in which case the row shows no distance or
     * time.
     */
    public static class StepDetailsAdapterRow {
        RouteNode routeNode;
        DistanceTime distanceTime;
        boolean highlight;

        public StepDetailsAdapterRow() {}

        public StepDetailsAdapterRow(RouteNode node) {
            this.routeNode = node;
        }

        public void setHighlight(boolean state) {
            highlight = state;
        }

        public void setRouteNode(RouteNode node) {
            this.routeNode = node;
        }

        public void setDistanceTime(DistanceTime dt) {
            this.distanceTime = dt;
        }
    }
}
