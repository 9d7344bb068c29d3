/*
 * Hosts the route preview. It takes the last RoutingResponse from the activity-scoped
 * MapViewModel, puts a top and a bottom panel into its child containers, and listens to both.
 * Route, segment and button events from the panels become MapApi wayfinding calls and view-model
 * state. Optional from/to labels arrive as Gson JSON in the arguments and go to the top panel.
 * While the preview is shown, automatic map click processing and user following are switched off,
 * and onDestroy and onDestroyView turn them back on.
 */
package com.calvitia.ui.map.routing.preview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.calvitia.map.MapApi;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteSegment;
import com.calvitia.positioning.coreObjects.RoutingResponse;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.base.BaseFragment;
import com.calvitia.ui.data.local.db.savedroutes.RouteData;
import com.calvitia.ui.databinding.MapRoutePreviewFragmentBinding;
import com.calvitia.ui.map.MapViewModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The RoutePreviewFragment is responsible for handling the routing and preview along with clicks from the routing instructions
 * panel.
 */
public class RoutePreviewFragment extends BaseFragment<MapViewModel>
        implements RoutePreviewBottomFragment.ClickListener, RoutePreviewTopFragment.Listener {
    public static final String TAG = "RoutePreviewFragment";
    /**
     * Bundle key under which newInstance stores the Options serialized to JSON.
     */
    private static final String ARG_OPTIONS = "ARG_OPTIONS";
    /**
     * Index into routingResponse.getRoutes(); onRouteChanged sets it and resets
     * selectedSegmentIndex to 0.
     */
    private int selectedRouteIndex;
    private int selectedSegmentIndex;

    /**
     * Read once in createViewModel from the LiveData's current value; later changes to that
     * LiveData are not observed here.
     */
    private RoutingResponse routingResponse;
    private Options options;
    private Listener listener;

    @Nullable
    private MapApi mapApi;

    /**
     * Records whether the camera followed the user when the view was created; onDestroyView
     * restarts following only in that case.
     */
    private boolean shouldResumeFollowing;

    private MapRoutePreviewFragmentBinding binding;

    /**
     * The defaults select route 0, segment 0 and empty Options, so options is non-null even
     * without arguments.
     */
    public RoutePreviewFragment() {
        selectedRouteIndex = 0;
        selectedSegmentIndex = 0;
        options = new Options();
    }

    public static RoutePreviewFragment newInstance() {
        RoutePreviewFragment fragment = new RoutePreviewFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static RoutePreviewFragment newInstance(final Options options) {
        RoutePreviewFragment fragment = new RoutePreviewFragment();
        Bundle args = new Bundle();
        // Null options leave the key out, and onCreate then keeps the default Options.
        if (options != null) {
            Gson gson = new Gson();
            String optionsJson = gson.toJson(options);
            args.putString(ARG_OPTIONS, optionsJson);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);

        // Only the context is checked here; createViewModel later casts requireActivity() to the
        // same interface.
        if (!(context instanceof CalvitiaMapUiApiProvider)) {
            throw new IllegalStateException("activity must implement " + CalvitiaMapUiApiProvider.class);
        }

        // requireParentFragment throws when this fragment is not nested in another fragment, so
        // the preview must be hosted by a fragment.
        final Fragment parentFragment = requireParentFragment();
        if (!(parentFragment instanceof Listener)) {
            throw new IllegalStateException("ParentFragment must implement " + Listener.class);
        }
        listener = (Listener) parentFragment;
    }

    @Override
    public void createViewModel() {
        final FragmentActivity activity = requireActivity();
        final CalvitiaMapUiApiProvider calvitiaMapUiApiProvider = (CalvitiaMapUiApiProvider) activity;
        final MapUiApi calvitiaUiApi = calvitiaMapUiApiProvider.provideCalvitiaUiApi();


        final ViewModelProvider.Factory factory = MapViewModel.createProvider(activity.getApplication(), calvitiaUiApi);
        mViewModel = new ViewModelProvider(requireActivity(), factory).get(MapViewModel.class);

        mapApi = mViewModel.getMapApi();
        routingResponse = mViewModel.getLastRoutingResponseLiveData().getValue();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing key yields a null string, for which Gson's fromJson returns null, so the
            // default Options stay in place.
            String optionsJson = getArguments().getString(ARG_OPTIONS, null);
            Gson gson = new Gson();
            Options fromJson = gson.fromJson(optionsJson, Options.class);
            if (fromJson != null) {
                options = fromJson;
            }
        }

        // listener is set in onAttach, which runs before onCreate, so the parent is told here as
        // soon as the fragment is created.
        if (listener != null) {
            listener.onRoutePreviewCreated();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.map_route_preview_fragment, container, false);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Disabled on each resume and re-enabled in onDestroy.
        mapApi.mapView().data().enableAutomaticClickProcessing(false);
        // Panels are built only when a response existed when createViewModel ran and the view
        // exists.
        if (routingResponse != null) {
            final View view = getView();
            if (view != null) {
                // Republishes the captured response to the view model before the panels are
                // created.
                mViewModel.setLastRoutingResponseLiveData(routingResponse);
                // Fresh instances each resume; the top panel gets the labels from Options, which
                // may be null strings.
                final RoutePreviewTopFragment top = RoutePreviewTopFragment.newInstance();
                if (options != null) {
                    top.fromLabel(options.fromLabel);
                    top.toLabel(options.toLabel);
                }
                final RoutePreviewBottomFragment bottom = RoutePreviewBottomFragment.newInstance();
                // The observer runs once the view lifecycle owner is available. The transaction
                // commits only while that lifecycle is at least STARTED, and commitNow applies it
                // synchronously.
                getViewLifecycleOwnerLiveData().observe(getViewLifecycleOwner(), viewLifecycleOwner -> {
                    if (viewLifecycleOwner == null) {
                        return;
                    }

                    if (viewLifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        getChildFragmentManager().beginTransaction()
                                .replace(R.id.route_preview_top_fragment_container, top)
                                .replace(R.id.route_preview_bottom_fragment_container, bottom)
                                .show(top)
                                .show(bottom)
                                .commitNow();
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cleanup order: map routes cleared and click processing restored, then the parent
        // notified, then the shared route data reset, and only then the view model reference
        // dropped.
        mapApi.wayfinding().clearAllRoutes();
        mapApi.mapView().data().enableAutomaticClickProcessing(true);

        listener.onRoutePreviewDestroyed();

        mViewModel.setSharedRouteData(null);

        mViewModel = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Restarts following only if it was active when onViewCreated stopped it.
        if (shouldResumeFollowing) {
            mViewModel.getMapApi().getCalvitiaMapManager().startFollowingUser();
        }
        super.onDestroyView();
    }


    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The follow state is read before stopping it, so onDestroyView can restore it.
        shouldResumeFollowing = mapApi.mapView().camera().isCameraFollowUser();
        mapApi.getCalvitiaMapManager().stopFollowingUser();

    }

    @Override
    public void onCloseInstructionsButtonClicked() {
        // Clear the routes of every property and building crossed by the routes of the response.
        Set<Integer> propertyIdsInGraph = new HashSet<>();
        // Sets collapse repeated ids: three segments in the same building produce one
        // clearBuildingRoutes call for it.
        Set<Integer> buildingIdsInGraph = new HashSet<>();

        routingResponse.getRoutes().forEach((route) -> route.getSegments().forEach((routeSegment -> {
            propertyIdsInGraph.add(routeSegment.getPropertyId());
            buildingIdsInGraph.add(routeSegment.getBuildingId());
        })));

        propertyIdsInGraph.forEach((propertyId) -> {
            mapApi.wayfinding().clearPropertyRoutes(propertyId);
        });

        buildingIdsInGraph.forEach((buildingId) -> {
            mapApi.wayfinding().clearBuildingRoutes(buildingId);
        });
    }

    /**
     * Removes this fragment from the parent fragment manager. onDestroy then notifies the listener.
     */
    @Override
    public void onClosePreview() {
        // commit is asynchronous, so the removal and the onDestroy notification happen after this
        // method returns.
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onRouteChanged(int index, Route selected) {
        // The map switches first, then the segment resets to 0 because a newly chosen route is
        // previewed from its first segment.
        mapApi.wayfinding().switchRoute(selected);

        selectedRouteIndex = index;
        selectedSegmentIndex = 0;

        mViewModel.setRoutePreviewState(selected, index, 0);
        // A new bottom panel replaces the old one so it binds to the newly published route state.
        final RoutePreviewBottomFragment bottom = RoutePreviewBottomFragment.newInstance();
        if (getView() != null) {
            getViewLifecycleOwnerLiveData().observe(getViewLifecycleOwner(), viewLifecycleOwner -> {
                if (viewLifecycleOwner == null) {
                    return;
                }

                if (viewLifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.route_preview_bottom_fragment_container, bottom)
                            .commit();
                }
            });
        }

    }

    @Override
    public void onSegmentChange(RouteSegment segment, int index) {
        mapApi.wayfinding().switchRouteSegment(segment);

        final Route selectedRoute = selectedRoute();
        // index must lie within the selected route's segments, because get throws otherwise; with
        // no selected route the comparison below is against null.
        final RouteSegment currentSegment = selectedRoute != null ? selectedRoute.getSegments().get(index) : null;

        // If the segment matches the selected route's segment at that index, the index is
        // recorded; otherwise the view model receives a null route and -1 for both indices.
        if (segment.equals(currentSegment)) {
            selectedSegmentIndex = index;
            mViewModel.setRoutePreviewState(selectedRoute, selectedRouteIndex, selectedSegmentIndex);
        } else {
            mViewModel.setRoutePreviewState(null, -1, -1);
        }
    }

    /**
     * Returns null when there is no response or the index is out of range, for example index 2
     * when the response has two routes.
     */
    private Route selectedRoute() {
        if (routingResponse == null) {
            return null;
        }
        final List<Route> routes = routingResponse.getRoutes();
        if (selectedRouteIndex < 0 || selectedRouteIndex >= routes.size()) {
            return null;
        }
        return routes.get(selectedRouteIndex);
    }

    @Override
    public void onGoClicked() {
        // With no valid selected route the click does nothing; otherwise navigation starts and the
        // navigation view is shown.
        Route selectedRoute = selectedRoute();
        if (selectedRoute != null) {
            mapApi.getCoreApi().routing().startNavigation(selectedRoute, null);
            mViewModel.showNavigationView();
        }
    }

    @Override
    public void onViewStepsClicked() {
        // Passes only the route index; the view model resolves the steps itself.
        mViewModel.onViewStepsClicked(selectedRouteIndex);
    }

    @Override
    public void onViewSaveRoutesClicked() {
        // Save and share both use the shared RouteData, which onDestroy resets to null.
        RouteData sharedRouteData = mViewModel.getSharedRouteData();
        mViewModel.showSaveRoutes(sharedRouteData);
    }

    @Override
    public void onShareSaveRoutesClicked() {
        RouteData sharedRouteData = mViewModel.getSharedRouteData();
        mViewModel.shareSavedRoute(sharedRouteData);
    }

    public static class Options {
        @Expose() String fromLabel;
        @Expose() String toLabel;

        public void setFromLabel(final String label) {
            this.fromLabel = label;
        }

        public void setToLabel(final String label) {
            this.toLabel = label;
        }
    }

    public interface Listener {
        /**
         * Called when the route preview fragment is created.
         */
        void onRoutePreviewCreated();

        /**
         * Called when the route preview fragment is closed or destroyed.
         */
        void onRoutePreviewDestroyed();
    }
}
