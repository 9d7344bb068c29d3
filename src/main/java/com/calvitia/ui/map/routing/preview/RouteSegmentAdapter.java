/*
 * RecyclerView adapter that draws one dot per route segment with its floor number and travel time
 * beneath, tinting every dot up to the selected one blue. setSegments copies the new list, resets
 * the selection to the first segment and reports it to the listener. Tapping any dot other than
 * the selected one reports that segment, moves the selection and redraws every row.
 */
package com.calvitia.ui.map.routing.preview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.positioning.coreObjects.DistanceTime;
import com.calvitia.positioning.coreObjects.RouteSegment;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.RoutePreviewTopFragmentItemViewBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows dots between the progress of the route, each dot is a segment
 */
public class RouteSegmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface Listener {
        void onSegmentChanged(RouteSegment segment, int newPosition);
    }

    /**
     * Holds the inflated item binding so onBindViewHolder can reach its views.
     */
    static final class SegmentViewHolder extends RecyclerView.ViewHolder {
        private RoutePreviewTopFragmentItemViewBinding binding;

        SegmentViewHolder(RoutePreviewTopFragmentItemViewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public final RoutePreviewTopFragmentItemViewBinding getBinding() {
            return binding;
        }
    }

    private Listener listener;

    /**
     * Owned list that is never null; setSegments copies into it, so later changes to the caller's
     * list do not show here.
     */
    private List<RouteSegment> segments;
    /**
     * Rows at or before this position are tinted blue.
     */
    private int selectedPosition;

    public RouteSegmentAdapter(Listener listener) {
        this.listener = listener;
        segments = new ArrayList<>();
        selectedPosition = 0;
    }

    /**
     * The list must be non-empty because segment 0 is reported at once; showSegments in the
     * fragment only calls this with at least one segment. The listener runs before
     * notifyDataSetChanged.
     */
    public void setSegments(List<RouteSegment> segments) {
        List<RouteSegment> newItems = new ArrayList<>(segments);
        selectedPosition = 0; //reset to use the first segment
        this.segments.clear();
        this.segments.addAll(newItems);
        listener.onSegmentChanged(segments.get(0), 0);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RoutePreviewTopFragmentItemViewBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.route_preview_top_fragment_item_view, parent, false);
        return new SegmentViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        RoutePreviewTopFragmentItemViewBinding binding = ((SegmentViewHolder)holder).getBinding();

             //blue segment indicator
            if (position <= selectedPosition) {
                binding.segmentLeftDot.setImageTintList(binding.segmentDot.getContext().getColorStateList(R.color.segment_blue));
                binding.segmentDot.setImageTintList(binding.segmentDot.getContext().getColorStateList(R.color.segment_blue));
            } else {
                binding.segmentLeftDot.setImageTintList(null);
                binding.segmentDot.setImageTintList(null);
            }

            // The first row is always blue and hides its left dot, since no segment comes before
            // it.
            if (position == 0) {
                binding.segmentLeftDot.setImageTintList(binding.segmentDot.getContext().getColorStateList(R.color.segment_blue));
                binding.segmentDot.setImageTintList(binding.segmentDot.getContext().getColorStateList(R.color.segment_blue));
                binding.segmentLeftDot.setVisibility(View.GONE);
            } else {
                binding.segmentLeftDot.setVisibility(View.VISIBLE);
            }

            TextView segmentInfoTextView = binding.segmentInfo; //info under the blue dot
            StringBuilder segmentInfoTextViewBuilder = new StringBuilder();
            // A position past the list leaves the text empty.
            if (position < segments.size()) {
                RouteSegment segment = segments.get(position);
                // Minutes are summed over the segment's key points, with null values counting as
                // 0. The total is rounded, so 0.4 shows "<1 min" and 2.6 shows "3 min". The text
                // reads "floor, N min".
                double totalMinutes = 0.0;
                for (Map.Entry<Integer,DistanceTime> entry : segment.getKeyPointDistanceTimes().entrySet()) {
                    totalMinutes += entry.getValue() != null ? entry.getValue().getTimeMinutes() :0;
                }
                // The floor number comes first, then the time.
                segmentInfoTextViewBuilder.append(segment.getFloorNumber());
                long totalMinutesLong = Math.round(totalMinutes);
                if (totalMinutesLong == 0) {
                    segmentInfoTextViewBuilder.append(", <1 min");
                } else {
                    segmentInfoTextViewBuilder.append(", ").append(totalMinutesLong).append(" min");
                }
            }
            segmentInfoTextView.setText(segmentInfoTextViewBuilder.toString());

            //on item click
            binding.segmentParent.setOnClickListener(view -> {
                if (position != selectedPosition) {
                    listener.onSegmentChanged(segments.get(position), position);
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

    }

    @Override
    public int getItemCount() {
        return segments != null ? segments.size() : 0;
    }
}
