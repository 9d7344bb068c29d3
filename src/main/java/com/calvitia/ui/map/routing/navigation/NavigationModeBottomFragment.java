/*
 * Shows the route summary strip at the bottom of navigation mode: a "start to destination" title,
 * total distance and time, and an exit button. The title and totals come from the activity-scoped
 * MapViewModel's last routing response. Afterwards the parent navigation fragment pushes the
 * remaining distance and time through updateDistanceTimeToEndOfRoute. Exit clicks go to the
 * listener, which onAttach takes from the parent fragment and setListener may replace.
 */
package com.calvitia.ui.map.routing.navigation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.map.MapApi;
import com.calvitia.positioning.coreObjects.DistanceTime;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RoutingResponse;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.base.BaseFragment;
import com.calvitia.ui.base.CustomDistanceAndTimeBinder;
import com.calvitia.ui.databinding.NavigationModeBottomFragmentBinding;
import com.calvitia.ui.map.MapViewModel;

public class NavigationModeBottomFragment extends BaseFragment<MapViewModel> {

    public static final String TAG = NavigationModeBottomFragment.class.getSimpleName();

    /**
     * Set in onCreateView. Methods called from outside check getView() first, so they do not touch
     * it before the view exists.
     */
    private NavigationModeBottomFragmentBinding binding;
    private Listener listener;
    private MapApi mapApi;
    private Route route;

    public static NavigationModeBottomFragment newInstance() {
        Bundle args = new Bundle();

        NavigationModeBottomFragment fragment = new NavigationModeBottomFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Attaching fails at once unless the host activity supplies the map UI API and the parent
        // fragment implements Listener. createViewModel casts the activity without checking it
        // again.
        if (!(context instanceof CalvitiaMapUiApiProvider)) {
            throw new IllegalStateException("activity must implement " + CalvitiaMapUiApiProvider.class);
        }

        Fragment parentFragment = getParentFragment();
        if (!(parentFragment instanceof NavigationModeBottomFragment.Listener)) {
            throw new IllegalStateException("ParentFragment must implement " + NavigationModeBottomFragment.Listener.class);
        }
        listener = (NavigationModeBottomFragment.Listener) parentFragment;
    }

    @Override
    public void createViewModel() {
        // Scoping the ViewModelProvider to the activity makes this fragment share one MapViewModel
        // with the other navigation fragments. mViewModel and mapApi must be set here before
        // onViewCreated reads them.
        final MapUiApi mapUiApi = ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi();
        mapApi = mapUiApi.getMapApi();
        ViewModelProvider.Factory factory = MapViewModel.createProvider(requireActivity().getApplication(), mapUiApi);
        mViewModel = new ViewModelProvider(requireActivity(), factory).get(MapViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (binding = DataBindingUtil.inflate(inflater, R.layout.navigation_mode_bottom_fragment, container, false)).getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.setLifecycleOwner(getViewLifecycleOwner());

        // The observer is bound to the view lifecycle, so responses stop arriving once the view is
        // destroyed.
        mViewModel.getLastRoutingResponseLiveData().observe(getViewLifecycleOwner(), this::updateRoutingResponse);

        binding.exitButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onExitButtonClicked();
            }
        });

        // Reports the "MAP:ROUTING" screen to the core analytics each time the view is created.
        mapApi.getCoreApi().analytics().updateScreen("MAP:ROUTING");
    }

    /**
     * Fills the title and the route totals from a routing response. It ignores a null response, a
     * failed response or route, and a route with no segments, and in those cases leaves the
     * previous text in place.
     */
    private void updateRoutingResponse(RoutingResponse routingResponse) {
        if (routingResponse == null) {
            return;
        }

        if (!routingResponse.isSuccessful() || routingResponse.getCurRoute() == null) {
            return;
        }

        route = routingResponse.getCurRoute();

        if (route == null || !route.isSuccessful() || route.getSegments() == null || route.getSegments().isEmpty()) {
            return;
        }

        String startLocationName = route.getStartName();
        // Example: an empty start name and the destination "Gate 5" give the title "<startLocation
        // string> to Gate 5". The joining " to " is fixed text.
        if (startLocationName.isEmpty()) {
            startLocationName = getString(R.string.startLocation);
        }
        String destinationName = startLocationName + " to " + route.getDestinationName();
        binding.tvDestination.setText(destinationName);

        // These totals cover the whole route, and updateDistanceTimeToEndOfRoute replaces them
        // with the remaining amount as the user moves. The distance is narrowed to float for the
        // binder.
        DistanceTime distanceTime = route.requestEstimate();
        if (distanceTime != null) {
            double totalDistance = distanceTime.getDistanceMeters();
            double totalTime = distanceTime.getTimeMinutes();

            CustomDistanceAndTimeBinder.loadDistance(binding.tvDistance, (float) totalDistance);
            CustomDistanceAndTimeBinder.loadTime(binding.tvTime, totalTime);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called by the parent on each progress update. It returns before the view exists and ignores
     * a null or non-positive distance, so at zero metres the last positive reading stays on
     * screen.
     */
    public void updateDistanceTimeToEndOfRoute(DistanceTime distanceTime) {
        if (getView() == null) {
            return;
        }

        if (distanceTime == null || distanceTime.getDistanceMeters() <= 0) {
            return;
        }

        CustomDistanceAndTimeBinder.loadDistance(binding.tvDistance, (float) distanceTime.getDistanceMeters());
        CustomDistanceAndTimeBinder.loadTime(binding.tvTime, distanceTime.getTimeMinutes());
    }

    /**
     * Replaces the listener found in onAttach. With a null listener, exit clicks do nothing.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onExitButtonClicked();
    }
}
