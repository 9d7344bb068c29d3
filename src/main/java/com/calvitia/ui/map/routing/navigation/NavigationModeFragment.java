/*
 * Hosts navigation mode: it places the top instruction fragment and the bottom summary fragment in
 * child containers and registers itself for routing status callbacks. It forwards instructions,
 * progress and recalculations to those children. Each current route from the activity-scoped
 * MapViewModel is switched into wayfinding. On arrival it loads the destination's end message,
 * speaks an arrival phrase and shows a dialog. Dismissing that dialog or pressing the bottom
 * fragment's exit button pops this fragment off the parent's back stack, and onDestroy undoes the
 * setup and notifies the parent listener.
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
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.map.MapApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteNode;
import com.calvitia.positioning.coreObjects.RouteSegment;
import com.calvitia.positioning.coreObjects.RouteUserProgress;
import com.calvitia.positioning.coreObjects.RoutingStatusCallback;
import com.calvitia.positioning.coreObjects.Waypoint;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.base.BaseFragment;
import com.calvitia.ui.databinding.NavigationModeFragmentBinding;
import com.calvitia.ui.map.MapViewModel;
import com.calvitia.ui.map.dialog.ReachedDestinationOnMapFragment;
import com.calvitia.ui.utils.helpers.TextToSpeechHelper;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

public class NavigationModeFragment extends BaseFragment<MapViewModel> implements RoutingStatusCallback, ReachedDestinationOnMapFragment.Listener, NavigationModeBottomFragment.Listener {

    public static final String TAG = NavigationModeFragment.class.getSimpleName();

    private MapApi mapApi;
    private CoreApi coreApi;

    private NavigationModeFragmentBinding binding;
    /**
     * Taken from the parent in onAttach and used in onCreate and onDestroy, so the parent must
     * implement Listener or attaching throws.
     */
    private Listener listener;

    /**
     * Created in onViewCreated and set to null in onDestroy. Each routing callback checks for
     * null, so a callback after teardown does nothing.
     */
    private NavigationModeTopFragment topFragment;
    private NavigationModeBottomFragment bottomFragment;

    public static NavigationModeFragment newInstance() {
        Bundle args = new Bundle();

        NavigationModeFragment fragment = new NavigationModeFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Fragment parentFragment = getParentFragment();
        if (!(parentFragment instanceof NavigationModeFragment.Listener)) {
            throw new IllegalStateException("ParentFragment must implement " + NavigationModeFragment.Listener.class);
        }
        listener = (NavigationModeFragment.Listener) parentFragment;
    }

    @Override
    public void createViewModel() {
        // Shares the activity-scoped MapViewModel, so mapApi and coreApi come from the same view
        // model that the child fragments observe.
        ViewModelProvider.Factory factory = MapViewModel.createProvider(
                requireActivity().getApplication(),
                ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi());

        mViewModel = new ViewModelProvider(requireActivity(), factory).get(MapViewModel.class);
        mapApi = mViewModel.getMapApi();
        coreApi = mapApi.getCoreApi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (binding = DataBindingUtil.inflate(inflater, R.layout.navigation_mode_fragment, container, false)).getRoot();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onAttach runs before onCreate, so listener is already set here and the parent hears of
        // navigation mode before any view exists.
        listener.onNavigationModeCreated();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each routing response that carries a current route is switched into wayfinding. A
        // response without a route is skipped.
        mViewModel.getLastRoutingResponseLiveData().observe(getViewLifecycleOwner(), routingResponse -> {
            Route route = (routingResponse != null ? routingResponse.getCurRoute() : null);
            if (route == null) {
                return;
            }

            mapApi.wayfinding().switchRoute(route);
        });

        mapApi.getCalvitiaMapManager().stopFollowingUser();

        // New child instances are made for every view, and the transaction below replaces whatever
        // the containers held.
        topFragment = NavigationModeTopFragment.newInstance();
        bottomFragment = NavigationModeBottomFragment.newInstance();

        if (getView() != null) {
            // The child transaction waits until the view lifecycle is at least STARTED, and
            // commitNow applies it immediately. Until it runs, routing callbacks reach children
            // that have no view yet, and their getView() checks make those calls do nothing.
            getViewLifecycleOwnerLiveData().observe(getViewLifecycleOwner(), viewLifecycleOwner -> {
                if (viewLifecycleOwner == null) {
                    return;
                }

                if (getViewLifecycleOwner().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.navigation_mode_top_fragment_container, topFragment)
                            .replace(R.id.navigation_mode_bottom_fragment_container, bottomFragment)
                            .commitNow();

                    // Keeps the screen on while navigating; the top fragment sets the same flag on
                    // its own view.
                    view.setKeepScreenOn(true);
                }
            });
        }

        // Registered here but removed only in onDestroy, so callbacks keep arriving after the view
        // is destroyed for as long as the fragment lives.
        coreApi.routing().addRoutingStatusListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Automatic map click processing is turned off on every resume and turned back on only in
        // onDestroy.
        mapApi.mapView().data().enableAutomaticClickProcessing(false);
    }

    @Override
    public void onDestroy() {
        // Unregisters before stopping navigation, then shuts down speech and restores map clicks.
        // The parent listener is told before the child references are dropped and before
        // super.onDestroy runs.
        coreApi.routing().removeRoutingStatusListener(this);
        coreApi.routing().stopNavigation();

        TextToSpeechHelper.getInstance().shutdown();
        mapApi.mapView().data().enableAutomaticClickProcessing(true);

        listener.onNavigationModeDestroyed();

        topFragment = null;
        bottomFragment = null;

        super.onDestroy();
    }

    /**
     * Whole-route status events and segment-reached events need no handling in navigation mode.
     */
    @Override
    public void onRoutingStatus(boolean success, Route route) {
    }

    @Override
    public void onRouteSegmentReached(RouteSegment segment, List<RouteSegment> orderedSegments, final List<RouteSegment> nonRoutingSegments) {
    }

    /**
     * The top fragment shows the current node's instruction and, depending on level changes and
     * distance, a supplementary line for the next node.
     */
    @Override
    public void onRouteInstruction(RouteNode routeNode, RouteNode nextRouteNode) {
        if (topFragment != null) {
            topFragment.updateInstruction(routeNode);
            topFragment.updateNextNodeInstruction(routeNode, nextRouteNode);
        }
    }

    @Override
    public void onUserProgressAlongRoute(RouteUserProgress userProgress) {
        if (topFragment != null) {
            topFragment.updateDistanceTimeToNextKeyPoint(userProgress.getDistanceTimeToNextKeyPoint());
        }
        if (bottomFragment != null) {
            bottomFragment.updateDistanceTimeToEndOfRoute(userProgress.getDistanceTimeToEndOfRoute());
        }
    }

    @Override
    public void onRouteRecalculation(Route route) {
        if (topFragment != null) {
            topFragment.onRouteRecalculation(route);
        }
    }

    @Override
    public void onDestinationReached(final Waypoint destinationWaypoint) {
        // The lambda cannot reassign a local variable, so the instruction is held in an
        // AtomicReference. It stays empty when no building or entity message matches or when the
        // load fails.
        final AtomicReference<String> destinationInstruction = new AtomicReference<>("");
        // Loads instructions for the map's selected property. The speech, the dialog and the view
        // model update all happen inside the result callback, not when this method returns.
        coreApi.utilities().getMetaDataRepository().loadPropertyDestinationInstructions(
                mapApi.data().getSelectedPropertyId(), true, (result) -> {

                    try {
                        // Finds the messages for the destination's building, then the entry whose
                        // entity id matches the destination's first entity zone. That entry's end
                        // message becomes the dialog's instruction. A destination without entity
                        // zones has none.
                        if (result.get() != null && result.get().getBuildingRoutingMessages() != null && destinationWaypoint.getEntityZones() != null && !destinationWaypoint.getEntityZones().isEmpty()) {

                            result.get().getBuildingRoutingMessages()
                                    .stream()
                                    .filter(buildingRoutingMessages -> buildingRoutingMessages.getBuildingId() == destinationWaypoint.getBuildingId())
                                    .findAny()
                                    .flatMap(buildingRoutingMessages -> buildingRoutingMessages.getRoutingMessages()
                                    .stream()
                                    .filter(entityRoutingMessages -> entityRoutingMessages.getEntityId() == destinationWaypoint.getEntityZones().stream().findFirst().get().getEntityId()).
                                    findAny()).ifPresent(entityRoutingMessages -> destinationInstruction.set(entityRoutingMessages.getEndMsg()));
                        }
                    } catch (ExecutionException | InterruptedException e) {
                        // A failed metadata load leaves the instruction empty; the dialog and the
                        // view model update below still run.
                        e.printStackTrace();
                    }

                    // The arrival phrase is spoken whether or not an end message was found.
                    TextToSpeechHelper.getInstance().say(getContext(), getString(R.string.reached_destination_message));

                    ReachedDestinationOnMapFragment fragment = (ReachedDestinationOnMapFragment) getChildFragmentManager().findFragmentByTag(ReachedDestinationOnMapFragment.TAG);

                    // A dialog already added under the tag is left alone, so repeated arrival
                    // events do not stack dialogs. Showing is also skipped once state is saved,
                    // because committing the dialog transaction then would throw.
                    if (fragment == null || !fragment.isAdded()) {
                        ReachedDestinationOnMapFragment reachedDestinationOnMapFragment = ReachedDestinationOnMapFragment.newInstance(destinationInstruction.get(), 10000);
                        FragmentManager fragmentManager = getChildFragmentManager();
                        if (!fragmentManager.isStateSaved()) {
                            reachedDestinationOnMapFragment.show(fragmentManager, ReachedDestinationOnMapFragment.TAG);
                        }
                    }

                    // The view model is told of the arrival even when the dialog was not shown.
                    mViewModel.onDestinationReached(destinationWaypoint);

                });


    }

    @Override
    public void onDismiss() {
        TextToSpeechHelper.getInstance().shutdown();
        getParentFragmentManager().popBackStackImmediate(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onExitButtonClicked() {
        // Takes the same exit path as onDismiss.
        TextToSpeechHelper.getInstance().shutdown();
        getParentFragmentManager().popBackStackImmediate(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Called on the parent fragment: onNavigationModeCreated from onCreate and
     * onNavigationModeDestroyed from onDestroy.
     */
    public interface Listener {
        void onNavigationModeCreated();
        void onNavigationModeDestroyed();
    }

}
