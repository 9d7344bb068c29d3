/*
 * Shows one tapped map overlay item in a panel. The item arrives as JSON in the arguments and is
 * handed to MapOverlayDetailViewModel, whose LiveData fills the title, building name and distance
 * texts and moves the camera to the item's zone. The navigate button asks the activity-scoped
 * MapViewModel for a two-stop route from the current location to the item. When that fails with
 * UNKNOWN_USER_POSITION_WAYFINDING, a LocationChooserDialog offers nearby entities of the selected
 * building, or the property's search entities instead, and its callbacks here request the route
 * again from the chosen start. onAttach must pass before onCreate, which obtains the APIs every
 * later method uses.
 */
package com.calvitia.ui.map.selected_mapoverlay;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.calvitia.corepositioning.cppObjects.swig.EntityZoneDistanceVector;
import com.calvitia.corepositioning.cppObjects.swig.RouteErrorType;
import com.calvitia.corepositioning.cppObjects.swig.SelectNearbyEntityList;
import com.calvitia.map.MapApi;
import com.calvitia.map.map_overlay.MapOverlayItem;
import com.calvitia.map.position.UpdateMapEvent;
import com.calvitia.positioning.AnalyticsImpl;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.EntityZoneDistance;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.databinding.MapOverlayDetailFragmentBinding;
import com.calvitia.ui.map.LocationChooserDialog;
import com.calvitia.ui.map.MapViewModel;
import com.calvitia.ui.map.RoutingErrorHandler;
import com.calvitia.ui.models.beans.map.ItineraryItem;
import com.calvitia.ui.models.internal.LocationChooserModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * MapOverlayDetailFragment:  Shows the details of a tapped map overlay.  Fragment has a NAVIGATE
 * button and an add-to-itinerary button.  When routing fails because the user position is unknown,
 * it offers a location chooser if any locations are available.
 */
public class MapOverlayDetailFragment extends Fragment implements LocationChooserDialog.EventListener
{
    public static final String TAG = "MapOverlayDetailFragment";

    /**
     * Host callback that this fragment's own onResume and onStop forward to when a listener was
     * set through newInstance.
     */
    public interface Listener
    {
        void onResume();
        void onStop();
    }

    /**
     * The item travels in the arguments as Gson JSON and is rebuilt in onViewCreated. The listener
     * is only stored on this instance and is not part of the arguments: a fragment the system
     * recreates has none, so it removes itself in onCreate.
     */
    public static MapOverlayDetailFragment newInstance(MapOverlayItem mapOverlayItem, Listener listener)
    {
        Bundle args = new Bundle();
        args.putString(ARG_MAP_OVERLAY_JSON, new Gson().toJson(mapOverlayItem));
        MapOverlayDetailFragment fragment = new MapOverlayDetailFragment();
        fragment.setListener(listener);
        fragment.setArguments(args);
        return fragment;
    }

    private void setListener(Listener listener)
    {
        this.listener = listener;
    }

    private MapUiApi mapUiApi;
    private CoreApi coreApi;
    private MapApi mapApi;
    private MapOverlayDetailViewModel viewModel;
    private static final String ARG_MAP_OVERLAY_JSON = "ARG_MAP_OVERLAY_JSON";
    private MapViewModel mapViewModel;
    /**
     * Filled from the arguments in onViewCreated and null before then, which is why requestRoute
     * and the add-to-itinerary click check it.
     */
    private MapOverlayItem mapOverlayItem;
    /**
     * Set in onAttach to the parent fragment; the routing error observer does nothing while it is
     * null.
     */
    private RoutingErrorHandler routingErrorHandler = null;
    private MapOverlayDetailFragmentBinding binding;
    /**
     * Captured in onCreate and used later in the manual location callback to read the my_location
     * string.
     */
    private Context context;
    private Listener listener;

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);

        // Both checks run during attach, so a host without the UI API provider, or a parent that
        // is not a RoutingErrorHandler, fails at once with a clear message.
        if (!(context instanceof CalvitiaMapUiApiProvider))
        {
            throw new IllegalStateException("activity must implement "+ CalvitiaMapUiApiProvider.class);
        }

        if (!(getParentFragment() instanceof RoutingErrorHandler))
        {
            throw new IllegalStateException("parent fragment must implement RoutingErrorHandler");
        }
        else
        {
            routingErrorHandler = (RoutingErrorHandler) getParentFragment();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This cast is valid because onAttach already rejected activities that are not a
        // CalvitiaMapUiApiProvider.
        mapUiApi = ((CalvitiaMapUiApiProvider)requireActivity()).provideCalvitiaUiApi();
        mapApi = mapUiApi.getMapApi();
        coreApi = mapApi.getCoreApi();
        context = getContext();
        Application application = requireActivity().getApplication();
        // This view model is scoped to this fragment, so each detail panel gets its own.
        // MapViewModel below is scoped to the activity, so its routing requests and error events
        // are the same instance for any fragment of that activity that asks for it this way.
        viewModel = new ViewModelProvider(this, MapOverlayDetailViewModel.createProvider(application, coreApi)).get(MapOverlayDetailViewModel.class);
        mapViewModel = new ViewModelProvider(requireActivity(), MapViewModel.createProvider(application, mapUiApi)).get(MapViewModel.class);

        if (listener == null)
        {
            // commitAllowingStateLoss lets the removal go through even if the fragment manager has
            // already saved its state.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A recreated fragment has no listener and is being removed; it resumes and stops without one.
        if (listener != null)
        {
            listener.onResume();
        }
    }

    @Override
    public void onStop()
    {
        // Unlike onResume, the listener is told before the superclass call.
        if (listener != null)
        {
            listener.onStop();
        }
        super.onStop();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself; the view lifecycle owner limits bound LiveData to the life of this
        // view.
        binding = MapOverlayDetailFragmentBinding.inflate(inflater, container, false);
        binding.setLifecycleOwner(getViewLifecycleOwner());

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // If no JSON string is present, getString returns null, Gson's fromJson(null) returns
        // null, and init then does nothing.
        String json = getArguments().getString(ARG_MAP_OVERLAY_JSON);
        mapOverlayItem = new Gson().fromJson(json, MapOverlayItem.class);

        // onViewCreated runs again each time the view is recreated, so this queues the loading
        // work again and reposts every value.
        viewModel.init(mapOverlayItem);

        coreApi.analytics().updateScreen("MAP:SELECT_TAG", new AnalyticsImpl.AnalyticsBundleBuilder().build());

        // ---------------------------------------------------
        //  Observers
        // ---------------------------------------------------
        viewModel.getMercatorZoneLiveData().observe(getViewLifecycleOwner(), mercatorZone ->
        {
            // make sure camera follow is off
            mapUiApi.getMapApi().mapView().camera().setCameraFollowUser(false);

            UpdateMapEvent updateMapEvent = new UpdateMapEvent();
            // Float division gives 0.3f here; the integer expression 300 / 1000 would give 0.
            updateMapEvent.setDuration(300 / 1000f);
            updateMapEvent.setNewMapPos(mercatorZone);
            mapUiApi.getMapApi().mapView().camera().onUpdateMapEvent(updateMapEvent);
        });

        // Every tap routes from the device's current location to this item; requestRoute keeps the
        // button disabled until the routing result arrives.
        binding.btnNavigate.setOnClickListener(v -> requestRoute(ItineraryItem.createFromCurrentLocation(v.getResources())));
        mapViewModel.getRoutingRequestErrorEvent().observe(getViewLifecycleOwner(), routeRequestErrorEvent ->
        {
            // Either a null event or a null payload ends the handler with nothing shown.
            if (routeRequestErrorEvent == null) return;

            MapViewModel.RouteRequestError error = routeRequestErrorEvent.get();

            if (error == null) return;

            // Only this error type is handled here; every other routing error is ignored by this
            // observer.
            if (error.errorType == RouteErrorType.UNKNOWN_USER_POSITION_WAYFINDING)
            {
                if (routingErrorHandler == null)
                {
                    return;
                }

                // Building and property come from the map's currently selected location, not from
                // the overlay item. A building id of -1 takes the property-only branch below.
                int buildingId = mapApi.mapView().data().getSelectedLocation().getBuildingId();
                int propertyId = mapApi.mapView().data().getSelectedLocation().getPropertyId();

                if (buildingId != -1)
                {
                    // Requires coreApi to be a CalvitiaCoreApi, otherwise this cast throws.
                    SelectNearbyEntityList selectNearbyEntityList = ((CalvitiaCoreApi) coreApi).assistedPositioning().getSelectNearbyEntityList(buildingId);

                    // A null list from assisted positioning falls back to the property's entities.
                    // A list whose zone distances are null or empty shows no chooser at all.
                    if (selectNearbyEntityList != null)
                    {
                        List<LocationChooserModel> locations = null;

                        EntityZoneDistanceVector entityZoneDistances = selectNearbyEntityList.getEntityZoneDistances();
                        if (entityZoneDistances == null || entityZoneDistances.isEmpty())
                        {
                            return;
                        }

                        // - - - - - - - - - - - - - - - - - - - - - - - - - - - -
                        //  Select nearby entity
                        // - - - - - - - - - - - - - - - - - - - - - - - - - - - -

                        locations = LocationChooserDialog.from(entityZoneDistances
                                .stream()
                                .map(EntityZoneDistance::new)
                                .collect(Collectors.toList()),
                                coreApi
                        );

                        showLocationChooser(locations, error.errorType);
                    }
                    else
                    {
                        showLocationChooserForProperty(propertyId, error.errorType);
                    }
                }
                else
                {
                    // - - - - - - - - - - - - - - - - - - - - - - - - - - - -
                    //  Property level only
                    // - - - - - - - - - - - - - - - - - - - - - - - - - - - -

                    showLocationChooserForProperty(propertyId, error.errorType);
                }
            }
        });

        // Adds the item to the itinerary through the shared MapViewModel without starting a route.
        binding.btnAddToItinerary.setOnClickListener(v ->
        {
            if (mapOverlayItem != null)
            {
                mapViewModel.onAddToItineraryClicked(ItineraryItem.createFromMapOverlayItem(mapOverlayItem));
            }
        });

        viewModel.getTitleLiveData().observe(getViewLifecycleOwner(), s -> binding.tvTitle.setText(s));
        viewModel.getBuildingNameLiveData().observe(getViewLifecycleOwner(), s ->
        {
            // TextUtils.isEmpty covers both null and "", so a building name the view model posts
            // as null hides the first subtitle.
            if (TextUtils.isEmpty(s))
            {
                binding.tvSubtitle1.setVisibility(View.GONE);
            }
            else
            {
                binding.tvSubtitle1.setVisibility(View.VISIBLE);
                binding.tvSubtitle1.setText(s);
            }
        });
        viewModel.getRelativeTimeSpanStringLiveData().observe(getViewLifecycleOwner(), s -> binding.tvSubTitle2b.setText(s));
        viewModel.getDistanceLiveData().observe(getViewLifecycleOwner(), s ->
        {
            // A null or empty distance hides the second subtitle. Otherwise the value is formatted
            // into the distance_1arg string with the default locale.
            if (!TextUtils.isEmpty(s))
            {
                s = String.format(Locale.getDefault(), getString(R.string.distance_1arg), s);

                if (binding.tvSubTitle2a.getText().length() > 0)
                {
                    s = " | " + s;
                }

                binding.tvSubTitle2a.setText(s);
            }
            else
            {
                binding.tvSubTitle2a.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds a two-item list, with the start first and this overlay item second, and hands it to
     * MapViewModel. Besides the navigate button, it is also called with a chosen entity or a
     * manually picked point as the start. The result callback re-enables the button whatever the
     * outcome.
     */
    private void requestRoute(ItineraryItem start)
    {
        if (mapOverlayItem == null) return;

        binding.btnNavigate.setEnabled(false);
        List<ItineraryItem> itineraryItems = new ArrayList<>();
        itineraryItems.add(start);
        itineraryItems.add(ItineraryItem.createFromMapOverlayItem(mapOverlayItem));

        mapViewModel.requestRouting(itineraryItems, result ->
        {
            if (binding != null)
            {
                binding.btnNavigate.setEnabled(true);
            }
        });
    }

    /**
     * Asynchronous: the chooser appears only when the property's search entities reach the
     * callback, and showLocationChooser then drops an empty result.
     */
    private void showLocationChooserForProperty(int propertyId, RouteErrorType errorType)
    {
        coreApi.properties().getSearchEntityListByPropertyId(propertyId, entities ->
                showLocationChooser(LocationChooserDialog.from(entities), errorType)
        );
    }

    private void showLocationChooser(List<LocationChooserModel> locations, RouteErrorType errorType)
    {
        // No chooser is shown for a null or empty list.
        if (locations == null || locations.isEmpty())
        {
            return;
        }
        
        // The dialog lives in the child fragment manager. Because it is looked up by tag, a new
        // routing error while a chooser is already open keeps the existing dialog and its
        // locations.
        final FragmentManager fm = getChildFragmentManager();
        LocationChooserDialog locationChooserDialog = (LocationChooserDialog) fm.findFragmentByTag(LocationChooserDialog.TAG);

        if (locationChooserDialog == null)
        {
            locationChooserDialog = LocationChooserDialog.newInstance(errorType);
            locationChooserDialog.setLocations(locations);
            locationChooserDialog.show(fm, LocationChooserDialog.TAG);
        }
    }

    // ================================================
    //  LocationChooserDialog.EventListener
    // ================================================
    @Override
    public void onLocationSelected(EntityZone entityZone)
    {
        // A null zone is ignored. Otherwise the full entity is fetched asynchronously and the
        // route is requested from it as the start.
        if (entityZone == null)
        {
            return;
        }

        coreApi.properties().getEntity(entityZone, entity -> requestRoute(ItineraryItem.createFromSearchEntity(SearchEntity.from(entity))));
    }

    @Override
    public void onSelectLocationManually()
    {
        // The detail panel is hidden while the user picks a point on the map. It is shown again
        // when chooseMercatorZone reports the zone, which becomes a my_location tag used as the
        // route start.
        binding.clMapOverlay.setVisibility(View.GONE);

        mapUiApi.utils().chooseMercatorZone(mercatorZone ->
        {
            binding.clMapOverlay.setVisibility(View.VISIBLE);

            Tag tag = new Tag("type1", context.getString(R.string.my_location), mercatorZone);
            requestRoute(ItineraryItem.createFromTag(tag));
        });
    }
}
