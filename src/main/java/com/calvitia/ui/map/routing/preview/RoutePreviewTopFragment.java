/*
 * Shows the routes of the map view model's last routing response one at a time, with start and
 * destination names and a row of segment dots for the route on screen. onAttach takes the map UI
 * API from the activity and the listener from the parent fragment. createViewModel reads the
 * response, and onViewCreated relies on that having run: it adds one tab per route, wires the
 * previous and next arrows and shows the first route. showRoute fills the names and labels,
 * updates the arrows and passes the segments to RouteSegmentAdapter, whose callback describes the
 * chosen segment, switches the map to it and tells the parent. Tag map pins are hidden while the
 * fragment is resumed and set back to their earlier visibility on pause.
 */
package com.calvitia.ui.map.routing.preview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.TextUtilsCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.tabs.TabLayout;
import com.calvitia.map.models.layers.BuildingLayers;
import com.calvitia.map.models.layers.FloorLayer;
import com.calvitia.map.models.layers.FloorVars;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteSegment;
import com.calvitia.positioning.coreObjects.RoutingResponse;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.base.BaseFragment;
import com.calvitia.ui.databinding.RoutePreviewTopFragmentBinding;
import com.calvitia.ui.map.MapViewModel;

import java.util.List;
import java.util.Locale;

/**
 * Shows the start and destination of the selected route
 * Arrows step between the routes if there is more than one
 * Lists the segments of the selected route
 */
public class RoutePreviewTopFragment extends BaseFragment<MapViewModel> {

    /**
     * Implemented by the parent fragment, which onAttach checks; it hears about route and segment
     * changes and receives both indices.
     */
    public interface Listener {
        void onRouteChanged(int newSelectedIndex, Route route);
        void onSegmentChange(RouteSegment segment, int newSelectedIndex);
        void onCloseInstructionsButtonClicked();
    }

    public static final String TAG = "RoutePreviewTopFragment";

    /**
     * Both set in onAttach, before any other member here reads them.
     */
    MapUiApi mapUiApi;
    Listener callback;

    /**
     * Read once in createViewModel; null means no route is ever shown by this fragment.
     */
    private RoutingResponse routingResponse;
    RoutePreviewTopFragmentBinding binding;
    private RoutePreviewTopPagerAdapter pagerAdapter;
    /**
     * Pin visibility captured in onResume just before the pins are hidden, so onPause can put it
     * back.
     */
    private Boolean savedTagsVisibility;

    /**
     * Position of the route on screen; lastIndex is the route count minus one, so with a single
     * route both stay 0 and the next arrow never shows.
     */
    private int selectedIndex = 0;
    private int lastIndex = 0;

    /**
     * Fires for every segment change, including the reset to the first segment inside setSegments.
     * It needs binding and mapUiApi, so it must only run after onAttach and onCreateView. Empty
     * text hides tvInfo instead of showing a blank line.
     */
    private final RouteSegmentAdapter segmentAdapter = new RouteSegmentAdapter((segment, newPosition) -> {
        String info = describeSegment(segment);
        if (info.isEmpty()) {
            binding.tvInfo.setVisibility(View.GONE);
        } else {
            binding.tvInfo.setVisibility(View.VISIBLE);
            binding.tvInfo.setText(info);
        }
        mapUiApi.getMapApi().wayfinding().switchRouteSegment(segment);
        callback.onSegmentChange(segment, newPosition);
    });

    /**
     * Set through fromLabel and toLabel; createViewModel copies them into the pager adapter and
     * showRoute reads them each time, so they should be set before the fragment is shown.
     */
    private String fromLabelText;
    private String toLabelText;

    /**
     * The bundle stays empty; labels are passed through the setters, not arguments.
     */
    public static RoutePreviewTopFragment newInstance() {
        Bundle args = new Bundle();
        RoutePreviewTopFragment fragment = new RoutePreviewTopFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fails fast with IllegalStateException when the activity is not a CalvitiaMapUiApiProvider or
     * the parent is not a Listener; requireParentFragment itself throws when there is no parent
     * fragment.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        FragmentActivity activity = requireActivity();
        if (!(activity instanceof CalvitiaMapUiApiProvider)) {
            throw new IllegalStateException("activity must implement "+ CalvitiaMapUiApiProvider.class);
        }
        Fragment parent = requireParentFragment();
        if (!(parent instanceof Listener)) {
            throw new IllegalStateException("ParentFragment must implement "+ Listener.class);
        }
        mapUiApi = ((CalvitiaMapUiApiProvider) activity).provideCalvitiaUiApi();
        callback = (Listener)parent;
    }

    @Override
    public void createViewModel() {
        // The provider is scoped to the activity, so fragments of the same activity get the same
        // MapViewModel and see the same last routing response.
        ViewModelProvider.Factory factory = MapViewModel.createProvider(requireActivity().getApplication(), mapUiApi);
        mViewModel = new ViewModelProvider(requireActivity(), factory).get(MapViewModel.class);
        // Only the current value is taken; later changes to this LiveData are not observed here.
        routingResponse = mViewModel.getLastRoutingResponseLiveData().getValue();

        // Without a response the parent's child back stack is popped and pagerAdapter is left
        // null.
        if (routingResponse == null) {
            FragmentManager fragmentManager = requireParentFragment().getChildFragmentManager();
            fragmentManager.popBackStack();
            return;
        }
        pagerAdapter = new RoutePreviewTopPagerAdapter(); //pager adapter for route progression
        pagerAdapter.setLabels(fromLabelText, toLabelText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.route_preview_top_fragment, container,
                false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        // All arrows use one drawable; in left-to-right layouts the previous arrow is turned 180
        // degrees, in right-to-left layouts the next arrow is, so each points in its reading
        // direction.
        if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR) {
            //Left To Right
            binding.ibPrev.setImageResource(R.drawable.ic_route_next_arrow_blue);
            binding.ibPrev.setRotation(180f);
            binding.ibNext.setImageResource(R.drawable.ic_route_next_arrow_blue);
        } else {
            binding.ibNext.setImageResource(R.drawable.ic_route_next_arrow_blue);
            binding.ibNext.setRotation(180f);
            binding.ibPrev.setImageResource(R.drawable.ic_route_next_arrow_blue);
        }

        // Set before the null check so the list has its adapter even when no route is shown.
        binding.rvSegments.setAdapter(segmentAdapter);

        // With no response the back stack was popped in createViewModel and no route is shown.
        if (routingResponse == null) {
            return;
        }
        List<Route> routes = routingResponse.getRoutes();
        final int routesSize = routes.size();
        // For example, three routes give lastIndex 2.
        lastIndex = routesSize - 1;

        // One tab per route; the tabs are selected from the arrow handlers so they follow
        // selectedIndex.
        for (int i = 0; i < routesSize; i++) {
            TabLayout.Tab tab = binding.tabLayout.newTab();
            binding.tabLayout.addTab(tab);
        }

        // Only the next arrow is shown here when there is more than one route; showRoute later
        // sets both arrows through updateNavigationArrows.
        if (!routes.isEmpty()) {
            if (routesSize > 1) {
                binding.ibNext.setVisibility(View.VISIBLE);
            }
        }

        // Steps back one route, shows it and selects the matching tab; updateNavigationArrows
        // keeps this arrow invisible at index 0.
        binding.ibPrev.setOnClickListener(v -> {
            if (selectedIndex >= 0 && selectedIndex <= lastIndex) {
                --selectedIndex;
                Route route = routes.get(selectedIndex);
                showRoute(route, selectedIndex);
                TabLayout.Tab tabAt = binding.tabLayout.getTabAt(selectedIndex);
                if (tabAt != null) {
                    tabAt.select();
                }
            }
        });

        // Moves forward only while below lastIndex: with lastIndex 2, index 1 goes to 2 and
        // further taps do nothing.
        binding.ibNext.setOnClickListener(v -> {
            if (selectedIndex < lastIndex) {
                ++selectedIndex;
                Route route = routes.get(selectedIndex);
                showRoute(route, selectedIndex);
                TabLayout.Tab tabAt = binding.tabLayout.getTabAt(selectedIndex);
                if (tabAt != null) {
                    tabAt.select();
                }
            }
        });

        // A response without routes shows none.
        if (!routes.isEmpty()) {
            // selectedIndex is still 0 here, so the first route and first tab are shown.
            showRoute(routes.get(0), selectedIndex);
        }
    }

    /**
     * Segments are shown before onRouteChanged, so the parent gets onSegmentChange for segment 0
     * (through setSegments and the adapter callback) before it hears of the new route.
     */
    private void showRoute(Route route, Integer index) {
        final String startName;
        // isEmpty is called on this message, so it must be non-null when the first route has a
        // named start.
        final String routingMsg = mViewModel.getRoutingStartMsg();
        // Only the first route can start at the user's location. The start message is shown only
        // when that route has a named start and the message is non-empty; other routes hide it.
        binding.tvFromStartMsg.setVisibility(View.GONE);
        if (index == 0) {
            if (route.isStartAtUserLocation()) {
                startName = null;
            } else {
                startName = route.getStartName();
                if (!routingMsg.isEmpty()) {
                    binding.tvFromStartMsg.setVisibility(View.VISIBLE);
                    binding.tvFromStartMsg.setText(routingMsg);
                }
            }
        } else {
            startName = route.getStartName();
        }

        // A null or empty start, such as a first route starting at the user's location, shows the
        // startLocation string.
        if (TextUtils.isEmpty(startName)) {
            binding.tvFrom.setText(R.string.startLocation);
        } else {
            binding.tvFrom.setText(startName);
        }
        binding.tvTo.setText(route.getDestinationName());

        // Labels are written only when non-empty; otherwise the layout's own label text stays.
        if (!TextUtils.isEmpty(fromLabelText)) {
            binding.tvFromLabel.setText(fromLabelText);
        }
        if (!TextUtils.isEmpty(toLabelText)) {
            binding.tvToLabel.setText(toLabelText);
        }

        updateNavigationArrows(index);

        showSegments(route.getSegments());
        callback.onRouteChanged(index, route);
    }


    /**
     * An empty list hides both the list and its container and leaves the adapter's earlier
     * segments in place; a non-empty list replaces them and resets the selection to the first
     * segment.
     */
    private void showSegments(List<RouteSegment> segments) {
        final int size = segments.size();
        if (size <= 0) {
            binding.rvSegments.setVisibility(View.GONE);
            binding.clSegmentsContainer.setVisibility(View.GONE);
            return;
        }
        binding.rvSegments.setVisibility(View.VISIBLE);
        binding.clSegmentsContainer.setVisibility(View.VISIBLE);
        segmentAdapter.setSegments(segments);
        RouteSegment firstSegment = segments.get(0);
        // The first segment is described because setSegments has just reset the selection to
        // position 0.
        String info = describeSegment(firstSegment);
        if (info.isEmpty()) {
            binding.tvInfo.setVisibility(View.GONE);
        } else {
            binding.tvInfo.setVisibility(View.VISIBLE);
            binding.tvInfo.setText(info);
        }
    }


    /**
     * With lastIndex 2: index 0 shows only next, 1 shows both, 2 shows only previous. INVISIBLE
     * keeps each arrow's space so the layout does not shift.
     */
    private void updateNavigationArrows(int index) {
        if (index > 0) {
            binding.ibPrev.setVisibility(View.VISIBLE);
        } else {
            binding.ibPrev.setVisibility(View.INVISIBLE);
        }
        if (index < lastIndex) {
            binding.ibNext.setVisibility(View.VISIBLE);
        } else {
            binding.ibNext.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        //hide map pins
        savedTagsVisibility = mViewModel.getTagsMapPinsVisibilityLiveData().getValue();
        mViewModel.setTagsMapPinsVisibilityLiveData(false);
    }

    @Override
    public void onPause() {
        mViewModel.setTagsMapPinsVisibilityLiveData(savedTagsVisibility);
        super.onPause();
    }

    /**
     * Takes effect the next time createViewModel or showRoute reads the field.
     */
    public void fromLabel(String text) {
        this.fromLabelText = text;
    }

    public void toLabel(String text) {
        this.toLabelText = text;
    }

    /**
     * Builds "building short name, floor short name", each part added only when the building info
     * or the floor's layer and vars are found, with the comma only between two parts. Building "A"
     * on floor "2" gives "A, 2"; floor alone gives "2"; neither gives an empty string, which
     * callers use to hide tvInfo.
     */
    final String describeSegment(RouteSegment segment) {
        StringBuilder response = new StringBuilder();
        BuildingLayers buildingLayers = mapUiApi.getMapApi().mapView().layers().getBuildingLayers(segment.getBuildingId());
        BuildingInfo buildingInfo = mapUiApi.getMapApi().getCoreApi().buildings().getBuildingInfo(segment.getBuildingId());
        if (buildingInfo != null) {
            response.append(buildingInfo.getShortName());
        }
        if (buildingLayers != null) {
            FloorLayer floorLayer = buildingLayers.getFloorLayer(segment.getFloorId());
            if (floorLayer != null) {
                FloorVars floorVars = floorLayer.getFloorVars();
                if (floorVars != null) {
                    if (response.length() > 0) {
                        response.append(", ");
                    }
                    response.append(floorVars.getShortName());
                }
            }
        }
        return response.toString();
    }

}
