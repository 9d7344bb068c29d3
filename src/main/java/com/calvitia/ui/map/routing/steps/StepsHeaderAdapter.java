package com.calvitia.ui.map.routing.steps;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.positioning.coreObjects.DistanceTime;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.StepsHeaderElementBinding;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Supplies one header page per route to the pager.
 */
public class StepsHeaderAdapter extends RecyclerView.Adapter<StepsHeaderAdapter.ViewHolder> {
    private final List<Route> routes = new CopyOnWriteArrayList<>();

    public StepsHeaderAdapter() {

    }

    /**
     * Stores a new Route built from each given route. The copy-on-write list lets bind read a
     * stable snapshot while setItems replaces the contents.
     */
    public void setItems(List<Route> list) {
        routes.clear();
        list.forEach(el -> routes.add(new Route(el)));
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        StepsHeaderElementBinding binding = DataBindingUtil.inflate(inflater, R.layout.steps_header_element, viewGroup, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(routes.get(position));
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

    public List<Route> getItems() {
        return routes;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final StepsHeaderElementBinding binding;
        /** The route last bound, so an estimate of a route bound before is not shown. */
        private Route boundRoute;

        public ViewHolder(StepsHeaderElementBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Routes that failed or have no segments leave the page unbound. An empty start name falls
         * back to the generic start-location text. The floor shown is that of the first segment.
         */
        public synchronized void bind(Route route) {
            if (!route.isSuccessful()) {
                return;
            } if (route.getSegments() == null || route.getSegments().isEmpty()) {
                return;
            }

            boundRoute = route;
            binding.setSelectedRoute(route);

            String from = route.getStartName();
            if (from.isEmpty()) {
                binding.tvFromDestination.setText(R.string.startLocation);
            }
            else {
                binding.tvFromDestination.setText(from);
            }
            String floorNumber = route.getSegments().get(0).getFloorNumber();
            binding.tvSegmentFloor.setText(floorNumber);

            // The distance and time of a route bound before are cleared. Each bind starts a thread,
            // which ends when done, to request the estimate away from the main thread. A non-null
            // result is set on the binding on the main looper while this route is still bound; a
            // null result leaves the page without distance and time.
            binding.setDistanceTime(null);
            binding.tvDistance.setText("");
            binding.tvTime.setText("");
            HandlerThread handlerThread = new HandlerThread("steps_dist_time");
            handlerThread.start();
            Handler handler = new Handler(handlerThread.getLooper());
            handler.post(() -> {
                DistanceTime distanceTime = route.requestEstimate();
                if (distanceTime != null) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (boundRoute == route) {
                            binding.setDistanceTime(distanceTime);
                        }
                    });
                }
                handlerThread.quitSafely();
            });
        }
    }
}
