/*
 * Shows step-by-step instructions for the routes in the view model's last routing response: a
 * ViewPager2 header with one page and tab per route, and below it a RecyclerView of steps for the
 * selected page. Each non-null response refills the header, registers a page-change callback that
 * builds step rows from the selected route's segments and key points, and selects the route index
 * given in the arguments, or 0 when that index is out of range. When the selected route has a
 * detour, an alerts section is shown, backed by a list fragment from the alert provider found in
 * onAttach. A routing status listener, added in onViewCreated and removed in onDestroyView, moves
 * the highlight to the current instruction.
 */
package com.calvitia.ui.map.routing.steps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayoutMediator;
import com.calvitia.map.MapApi;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteNode;
import com.calvitia.positioning.coreObjects.RouteSegment;
import com.calvitia.positioning.coreObjects.RouteUserProgress;
import com.calvitia.positioning.coreObjects.RoutingStatusCallback;
import com.calvitia.positioning.coreObjects.Waypoint;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.base.BaseFragment;
import com.calvitia.ui.databinding.StepsFragmentBinding;
import com.calvitia.ui.map.MapViewModel;

import java.util.ArrayList;
import java.util.List;

public class StepsFragment extends BaseFragment<MapViewModel> {
    public static final String TAG = "StepsFragment";
    /**
     * Argument key for the route index, written by newInstance and read in onViewCreated.
     */
    private static final String ROUTE_IDX = "ROUTE_IDX";

    StepsFragmentBinding binding;
    /**
     * Created on the first page selection and reused for later pages and responses, so it is null
     * until a page has been selected.
     */
    StepsDetailsAdapter detailsAdapter;
    private StepsHeaderAdapter headerAdapter;
    /** The page-change callback of the last response, unregistered when the next one arrives. */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    private MapApi mapApi;

    private MapUiApi.AlertProvider alertProvider; // nullable
    /**
     * Either the fragment already in the alerts container or the one delivered by the alert
     * provider's callback. It stays null when neither exists.
     */
    private Fragment alertsFragment;

    public StepsFragment() {
        super();
    }

    /**
     * The index is only a request: onViewCreated falls back to route 0 when it is outside the
     * response's routes.
     */
    public static StepsFragment newInstance(int routeIdx) {
        Bundle args = new Bundle();
        StepsFragment fragment = new StepsFragment();
        args.putInt(ROUTE_IDX, routeIdx);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The activity must implement CalvitiaMapUiApiProvider. The alert provider is looked for in the
     * parent fragment, then the activity, then the grandparent fragment. If none matches,
     * alertProvider stays null and no alert list is created.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof CalvitiaMapUiApiProvider) {
            FragmentActivity host = getActivity();
            Fragment parent = getParentFragment();
            if (parent instanceof MapUiApi.AlertProvider) {
                alertProvider = (MapUiApi.AlertProvider) parent;
            }
            else if (host instanceof MapUiApi.AlertProvider) {
                alertProvider = (MapUiApi.AlertProvider) host;
            }
            else if (parent != null && parent.getParentFragment() instanceof MapUiApi.AlertProvider) {
                alertProvider = (MapUiApi.AlertProvider) parent.getParentFragment();
            }
        }
        else {
            throw new IllegalStateException("activity must implement " + CalvitiaMapUiApiProvider.class);
        }
    }

    @Override
    public void createViewModel() {
        // The cast relies on the check in onAttach. The view model is scoped to the activity, so
        // it outlives this fragment's view. mapApi is set here because onViewCreated and
        // onDestroyView use it.
        MapUiApi calvitiaUiApi = ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi();
        mapApi = calvitiaUiApi.getMapApi();
        ViewModelProvider.Factory factory = MapViewModel.createProvider(requireActivity().getApplication(), calvitiaUiApi);
        mViewModel = new ViewModelProvider(requireActivity(), factory).get(MapViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.steps_fragment, container, false);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        // With no arguments, the first route is shown.
        int routeIdx = 0;
        if (bundle != null) {
            routeIdx = bundle.getInt(ROUTE_IDX, 0);
        }

        headerAdapter = new StepsHeaderAdapter();
        binding.viewPager2.setAdapter(headerAdapter);
        // The configure callback sets nothing on the tabs, so the mediator only keeps one tab per
        // header page and links tab and page selection.
        new TabLayoutMediator(binding.tabLayout, binding.viewPager2,
                (tab, position) -> {

                }).attach();

        binding.btnMinimize.setOnClickListener(view1 -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        // A final copy for use in the lambda. Every response reselects this argument index, not
        // the page the user last moved to.
        final int initialRouteIdx = routeIdx;
        // Runs for every new response and ignores null ones. Each run replaces the page-change
        // callback and both button listeners.
        mViewModel.getLastRoutingResponseLiveData().observe(getViewLifecycleOwner(), response -> {
            if (response == null) {
                return;
            }
            List<Route> routes = response.getRoutes();
            headerAdapter.setItems(routes);
            // With zero or one route, there is nothing to page through, so arrows and tabs are
            // hidden.
            if (routes.size() <= 1) {
                binding.tvStepsPrev.setVisibility(View.GONE);
                binding.tvStepsNext.setVisibility(View.GONE);
                binding.tabLayout.setVisibility(View.GONE);
            }
            else {
                binding.tvStepsPrev.setVisibility(View.VISIBLE);
                binding.tvStepsNext.setVisibility(View.VISIBLE);
                binding.tabLayout.setVisibility(View.VISIBLE);
            }

            // Keeps exactly one callback registered. Without this, callbacks from earlier
            // responses would also run on each page change and rebuild rows from older routes.
            if (pageChangeCallback != null) {
                binding.viewPager2.unregisterOnPageChangeCallback(pageChangeCallback);
            }
            pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    binding.tvStepsPrev.setEnabled(true);
                    binding.tvStepsNext.setEnabled(true);
                    // Both arrows are enabled first, then the one at each end is disabled. With
                    // three routes, page 0 disables prev, page 2 disables next, and page 1 leaves
                    // both enabled. With a single route, both are disabled.
                    int maxPosition = routes.size()-1;
                    if (position <= 0) {
                        binding.tvStepsPrev.setEnabled(false);
                    }
                    if (position >= maxPosition) {
                        binding.tvStepsNext.setEnabled(false);
                    }
                    List<StepsDetailsAdapter.StepDetailsAdapterRow> detailsAdapterRows;

                    // A response without routes still selects page 0, which then shows no steps.
                    Route route = response.getRoutes().isEmpty() ? null : response.getRoutes().get(position);
                    if (route == null) {
                        detailsAdapterRows = new ArrayList<>();
                    }
                    else {

                        detailsAdapterRows = new ArrayList<>();
                        // Flattens the route into one row per non-null key point, in segment
                        // order, skipping null segments. Each row's distance and time is looked up
                        // by node ID in its own segment and may be null, in which case the row
                        // shows neither.
                        for (RouteSegment segment : route.getSegments()) {
                            if (segment == null) {
                                continue;
                            }

                            for (RouteNode node : segment.getRouteKeyPoints()) {
                                if (node == null) {
                                    continue;
                                }

                                StepsDetailsAdapter.StepDetailsAdapterRow nodeRow = new StepsDetailsAdapter.StepDetailsAdapterRow(node);
                                nodeRow.setDistanceTime(segment.getDistanceTimeByKeyPointNodeId(node.getNodeId()));
                                detailsAdapterRows.add(nodeRow);
                            }
                        }
                    }

                    if (detailsAdapter == null) {
                        detailsAdapter = new StepsDetailsAdapter();
                    }
                    // The page position is passed as the route index, so only page 0's first row
                    // can show the start message. A null route counts as not starting at the
                    // user's location.
                    detailsAdapter.setItems(detailsAdapterRows, mViewModel.getRoutingStartMsg(), route != null && route.isStartAtUserLocation(), position);
                    // Setting the adapter again on every selection rebinds the step list for the
                    // new page.
                    binding.rvSteps.setAdapter(detailsAdapter);
                }
            };
            binding.viewPager2.registerOnPageChangeCallback(pageChangeCallback);
            binding.tvStepsPrev.setOnClickListener(view1 -> {
                int idx = binding.viewPager2.getCurrentItem();
                // The bound check keeps the index at 0 or more. The change is posted so it runs
                // after the click has been handled.
                if (idx > 0) {
                    binding.viewPager2.post(() -> binding.viewPager2.setCurrentItem(idx -1));
                }
            });
            binding.tvStepsNext.setOnClickListener(view1 -> {
                int idx = binding.viewPager2.getCurrentItem();
                // Uses this response's route count to stop at the last page.
                if (idx < routes.size()-1) {
                    binding.viewPager2.post(() -> binding.viewPager2.setCurrentItem(idx+1));
                }
            });
            int currentRouteIdx;
            // Any index outside 0 to routes-1 falls back to 0. For example, index 3 with two
            // routes shows route 0.
            if (initialRouteIdx >= 0 && initialRouteIdx < response.getRoutes().size()) {
                currentRouteIdx = initialRouteIdx;
            }
            else {
                currentRouteIdx = 0;
            }

            final int idx = currentRouteIdx;
            // Posted so the page change happens after the adapter update above has been handled.
            // false jumps straight to the page without a smooth scroll.
            binding.viewPager2.post(() -> binding.viewPager2.setCurrentItem(idx, false));

            // route contains a detour (none without routes, or for a null route)
            if (routes!=null && !routes.isEmpty() && routes.get(currentRouteIdx) != null && routes.get(currentRouteIdx).hasAlertDetour()) {
                // The alert section reflects the route chosen from the arguments, not a page
                // selected later.
                List<Integer> routeAlerts = routes.get(currentRouteIdx).getAlertIds();
                binding.layoutViewAlerts.alertsContainer.setVisibility(View.VISIBLE);
                // The plural form is chosen by the alert count, which is also the number inserted
                // into the text.
                String title = getResources().getQuantityString(R.plurals.x_alerts_associated_with_this_route, routeAlerts.size(), routeAlerts.size());
                binding.layoutViewAlerts.tvTitle.setText(title);
                // Reuses an alert fragment already in the container, so that a repeated response
                // does not request another one. A new one is requested only when none is present
                // and a provider was found.
                alertsFragment = getChildFragmentManager().findFragmentById(R.id.alertsFragmentContainer);
                if (alertsFragment == null && alertProvider != null) {
                    // creates a partial alert list
                    alertProvider.createAlertListPartialFragment(routeAlerts,
                                                                                partialFragment -> {
                        alertsFragment = partialFragment;
                        if (alertsFragment != null) {
                            // The transaction is posted to the main looper so it runs as its own
                            // message. commitNow then applies it at once, so alertsFragment is
                            // attached when that message ends.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                getChildFragmentManager().beginTransaction()
                                                         .replace(R.id.alertsFragmentContainer, alertsFragment)
                                                         .commitNow();
                            });
                        }
                    });

                }
                // Toggles the alert list: a visible fragment is detached and a hidden one is
                // attached. If no fragment has arrived yet, the container is hidden instead.
                binding.layoutViewAlerts.btnViewAlerts.setOnClickListener((view1 -> {
                    if (alertsFragment != null) {
                        binding.alertsFragmentContainer.setVisibility(View.VISIBLE);
                        FragmentManager manager = getChildFragmentManager();
                        final FragmentTransaction tx = manager.beginTransaction();
                        boolean isVisible = alertsFragment.isVisible();
                        if (isVisible) {
                            tx.detach(alertsFragment);
                            tx.commit();
                        }
                        else {
                            tx.attach(alertsFragment);
                            tx.commit();
                        }
                    }
                    else {
                        binding.alertsFragmentContainer.setVisibility(View.GONE);
                    }
                }));
            }
            else {
                binding.layoutViewAlerts.alertsContainer.setVisibility(View.GONE);
            }
        });

        // The highlight can only be applied here when detailsAdapter already exists from an
        // earlier page selection. Otherwise the call is skipped, and highlights arrive through the
        // listener below.
        RouteNode currentInstruction = mapApi.getCoreApi().routing().getCurrentInstruction();
        if (detailsAdapter != null) {
            detailsAdapter.highlightInstruction(currentInstruction);
        }
        // Paired with the removal in onDestroyView, so each view registers the listener once.
        mapApi.getCoreApi().routing().addRoutingStatusListener(routingStatusCallback);

        mapApi.getCoreApi().analytics().updateScreen("MAP:ROUTE_PREVIEW_STEPS");
    }

    /**
     * Of these callbacks, only onRouteInstruction does anything: it moves the highlight to the
     * current node. The other callbacks are empty.
     */
    private final RoutingStatusCallback routingStatusCallback = new RoutingStatusCallback() {
        @Override
        public void onRoutingStatus(boolean isRouting, Route route) {

        }

        @Override
        public void onRouteRecalculation(Route route) {

        }

        @Override
        public void onRouteInstruction(RouteNode currentNode, RouteNode nextNode) {
            if (detailsAdapter != null) {
                detailsAdapter.highlightInstruction(currentNode);
            }
        }

        @Override
        public void onRouteSegmentReached(RouteSegment routeSegment, List<RouteSegment> orderedSegments, List<RouteSegment> nonRoutingSegments) {

        }

        @Override
        public void onUserProgressAlongRoute(RouteUserProgress progress) {

        }

        @Override
        public void onDestinationReached(Waypoint waypoint) {

        }
    };

    @Override
    public void onDestroyView() {
        // Removed before the view is torn down, so instruction updates stop reaching this
        // fragment's adapter.
        mapApi.getCoreApi().routing().removeRoutingStatusListener(routingStatusCallback);
        super.onDestroyView();
    }
}
