/*
 * Shows the editable list of itinerary stops inside a parent map fragment and turns it into
 * routing requests. The fragment reads the itinerary held by the map UI API, listens for changes
 * to it, and mirrors each change into the list adapter and the decoration adapter. Removals,
 * swaps, reordering and routing are handed to the shared MapViewModel. Routing errors arrive as
 * events from the view model, and an unknown user position opens a LocationChooserDialog whose
 * choice comes back through onLocationSelected as a start point. onAttach must succeed first
 * because it supplies the parent error handler, and the itinerary listener lives from
 * onViewCreated to onDestroyView.
 */
package com.calvitia.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.google.gson.Gson;
import com.calvitia.corepositioning.cppObjects.swig.EntityZoneDistanceVector;
import com.calvitia.corepositioning.cppObjects.swig.RouteErrorType;
import com.calvitia.corepositioning.cppObjects.swig.SelectNearbyEntityList;
import com.calvitia.map.MapApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.EntityZoneDistance;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.base.BaseFragment;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.data.local.db.savedroutes.RouteData;
import com.calvitia.ui.databinding.MapItineraryFragmentBinding;
import com.calvitia.ui.managers.PreferenceManager;
import com.calvitia.ui.map.adapters.ItineraryAdapter;
import com.calvitia.ui.map.adapters.ItineraryDecorationAdapter;
import com.calvitia.ui.models.beans.map.ItineraryItem;
import com.calvitia.ui.models.internal.LocationChooserModel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * This fragment is responsible for displaying the Itinerary UI.
 */
public class ItineraryFragment extends BaseFragment<MapViewModel> implements
        MapUiApi.Itinerary.ItemChangeListener, LocationChooserDialog.EventListener {

    public static final String TAG = ItineraryFragment.class.getSimpleName();
    private MapUiApi mapUiApi;
    private MapApi mapApi;
    private CoreApi coreApi;
    /**
     * Package-private so ItineraryTouchCallback can read its item count when deciding whether a
     * swipe is allowed.
     */
    ItineraryAdapter itineraryAdapter;
    private ItineraryDecorationAdapter decorationAdapter;
    /**
     * Holds the parent fragment once onAttach has checked its type; error events and the
     * manual-location request are ignored while it is null.
     */
    private RoutingErrorHandler errorHandler = null;
    /**
     * Assigned in onCreateView; the routing callback checks it for null before touching the
     * button.
     */
    private MapItineraryFragmentBinding binding;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both checks throw at attach time, so a host of the wrong type fails before any view is
        // built rather than on a later cast in onCreateView or in an error event.
        if (!(context instanceof CalvitiaMapUiApiProvider)) {
            throw new IllegalStateException("activity must implement " + CalvitiaMapUiApiProvider.class);
        }

        if (!(getParentFragment() instanceof RoutingErrorHandler)) {
            throw new IllegalStateException("parent fragment must be MapFragment");
        }
        errorHandler = (RoutingErrorHandler) getParentFragment();
    }

    public ItineraryFragment() {
        super();
    }

    /**
     * Attaches an empty arguments bundle; the fragment reads no arguments.
     */
    public static ItineraryFragment newInstance() {
        Bundle bundle = new Bundle();
        ItineraryFragment fragment = new ItineraryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void createViewModel() {
        ViewModelProvider.Factory factory = MapViewModel.createProvider(requireActivity().getApplication(), ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi());
        // Scoping the provider to the activity makes this fragment share one MapViewModel instance
        // with any other fragment of the same activity that requests it.
        mViewModel = new ViewModelProvider(requireActivity(), factory).get(MapViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.map_itinerary_fragment, container, false);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        // mapUiApi, mapApi and coreApi are set here, so every later callback (lifecycle,
        // listeners, error events) depends on onCreateView having run first.
        mapUiApi = ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi();
        mapApi = mapUiApi.getMapApi();
        coreApi = mapApi.getCoreApi();
        // A removal from the adapter's row callback goes straight to the view model by index; the
        // shown list changes only when the itinerary listener fires.
        itineraryAdapter = new ItineraryAdapter((index, itineraryItem) ->
                mViewModel.removeItineraryItemByIdx(index));

        binding.ibCloseNavigationSheet.setOnClickListener(view -> {
            // Removing this fragment through the parent's manager closes the sheet; onDestroyView
            // then unregisters the itinerary listener.
            getParentFragmentManager()
                    .beginTransaction()
                    .remove(this)
                    .commit();
        });

        binding.itinerarySwapButton.setOnClickListener(view -> {
            mViewModel.onSwapItineraryItemsClicked();
        });

        binding.itineraryAddDestinationButton.setOnClickListener(view -> {
            // Passes a null first argument and the current row count, e.g. 3 when three stops are
            // listed.
            mViewModel.showChooseDestinationSearchDialogFragment(null, itineraryAdapter.getItemCount());
        });

        binding.itineraryRouteOptionsButton.setOnClickListener(view -> {
            mViewModel.onRouteOptionsButtonClicked();
        });

        binding.setAdapter(itineraryAdapter);

        decorationAdapter = new ItineraryDecorationAdapter(mViewModel);
        // The decoration list is sized from the itinerary list here and again after each change in
        // onItineraryItemChanged, so both lists stay the same length.
        decorationAdapter.setSize(itineraryAdapter.getItemCount());
        binding.itineraryDestinationsDecoration.setAdapter(decorationAdapter);

        mViewModel.getRoutingRequestErrorEvent().observe(getViewLifecycleOwner(), event -> {
            if (event == null) {
                return;
            }
            MapViewModel.RouteRequestError error = event.get();
            if (error == null) {
                return;
            }
            if (errorHandler != null) {
                // For an unknown user position the user is asked to pick a start location, taken
                // from the nearby entities of the selected building when there are any, otherwise
                // from every search entity of the selected property.
                if (error.errorType == RouteErrorType.UNKNOWN_USER_POSITION_WAYFINDING) {
                    RouteErrorType routeErrorType = error.errorType;

                    int buildingId = mapApi.mapView().data().getSelectedLocation().getBuildingId();
                    int propertyId = mapApi.mapView().data().getSelectedLocation().getPropertyId();

                    // A building id of -1 means no building is selected, so only the property-wide
                    // list can be offered.
                    if (buildingId != -1) {
                        SelectNearbyEntityList selectNearbyEntityList = ((CalvitiaCoreApi) coreApi).assistedPositioning().getSelectNearbyEntityList(buildingId);
                        if (selectNearbyEntityList != null) {
                            EntityZoneDistanceVector entityZoneDistanceVector = selectNearbyEntityList.getEntityZoneDistances();
                            // An empty nearby list falls back to the property-wide list.
                            if (entityZoneDistanceVector != null && !entityZoneDistanceVector.isEmpty()) {
                                // Each SWIG element is wrapped in an EntityZoneDistance before
                                // being turned into chooser rows.
                                List<EntityZoneDistance> entityZoneDistances =
                                        entityZoneDistanceVector.stream().map(EntityZoneDistance::new).collect(Collectors.toList());
                                List<LocationChooserModel> locations = LocationChooserDialog.from(entityZoneDistances, coreApi);
                                showLocationChooserDialog(locations, routeErrorType);
                            } else {
                                showPropertyLocationChooser(propertyId, routeErrorType);
                            }
                        } else {
                            showPropertyLocationChooser(propertyId, routeErrorType);
                        }
                    } else {
                        showPropertyLocationChooser(propertyId, routeErrorType);
                    }
                } else if (error.errorType == RouteErrorType.ALERT_BLOCKING_ROUTE) {
                    errorHandler.showErrorDialogDueToBlockingAlerts(error.alertsBlockingThisRequest);
                } else {
                    // Any other error type is shown only as a short toast with its message.
                    Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });

        binding.itineraryDirectionsButton.setOnClickListener(view -> {

            List<ItineraryItem> itinerary = mapUiApi.itinerary().getItinerary();

            // The button stays disabled until the routing callback runs, so repeated taps cannot
            // start overlapping requests while one is pending.
            binding.itineraryDirectionsButton.setEnabled(false);

            String routeOptionsJson = PreferenceManager.getInstance(requireContext()).getRouteOptionsJson();

            // The itinerary is stored as Gson JSON next to the saved route options; when no
            // options are saved, an empty string is stored instead of null.
            mViewModel.setSharedRouteData(new RouteData(new Gson().toJson(itinerary), routeOptionsJson != null ? routeOptionsJson : ""));

            mViewModel.requestRouting(itinerary, result -> {
                if (binding != null) {
                    binding.itineraryDirectionsButton.setEnabled(true);
                }
            });
        });

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItineraryTouchCallback(this));
        // Drag to reorder and swipe to remove are handled by ItineraryTouchCallback on the
        // destinations list.
        itemTouchHelper.attachToRecyclerView(binding.itineraryDestinations);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        coreApi.analytics().updateScreen("MAP:ITINERARY");
        // Registration here is matched by removal in onDestroyView, so changes are received only
        // while the fragment has a view.
        mapUiApi.itinerary().addItemChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the list and the directions button from the itinerary as it stands on each
        // resume.
        onItineraryItemChanged(mapUiApi.itinerary().getItinerary());
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view goes away, because each change posts work that writes to
        // binding.
        mapUiApi.itinerary().removeItemChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showPropertyLocationChooser(int propertyId, RouteErrorType routeErrorType) {
        // The property's search entities are delivered to a callback, and the dialog is opened
        // from there.
        coreApi.properties().getSearchEntityListByPropertyId(
                propertyId,
                searchEntities -> {
                    List<LocationChooserModel> locationChooserModels = LocationChooserDialog.from(searchEntities);
                    showLocationChooserDialog(locationChooserModels, routeErrorType);
                }
        );
    }

    private void showLocationChooserDialog(List<LocationChooserModel> locations, RouteErrorType routeErrorType) {
        // No dialog is shown for a null or empty list.
        if (locations == null || locations.isEmpty()) {
            return;
        }

        // If a chooser is already present under the same tag, it is kept and the new location list
        // is not applied.
        LocationChooserDialog locationChooserDialog = (LocationChooserDialog)
                getChildFragmentManager().findFragmentByTag(LocationChooserDialog.TAG);

        if (locationChooserDialog == null) {
            locationChooserDialog = LocationChooserDialog.newInstance(routeErrorType);
            locationChooserDialog.setLocations(locations);
            locationChooserDialog.show(getChildFragmentManager(), LocationChooserDialog.TAG);
        }
    }

    @Override
    public void onItineraryItemChanged(List<ItineraryItem> itineraryItems) {
        // Posting to the main looper runs the UI updates on the main thread whichever thread
        // delivers the change; the list used is the one passed in.
        new Handler(Looper.getMainLooper()).post(() -> {
            // With fewer than two stops, the button's text and enabled state are left as they were
            // and only the lists are updated.
            if (itineraryItems.size() >= 2) {
                // The text ends as navigate if any stop is the current location and preview
                // otherwise, e.g. [office, current location] gives navigate.
                for (ItineraryItem itineraryItem : itineraryItems) {
                    if (itineraryItem.isCurrentLocation()) {
                        binding.itineraryDirectionsButton.setText(getString(R.string.navigate));
                        break;
                    } else {
                        binding.itineraryDirectionsButton.setText(getString(R.string.preview));
                    }
                }

                // The button is enabled only when every stop has a non-empty name; the first empty
                // name disables it and ends the loop.
                for (ItineraryItem stop : itineraryItems) {
                    if (stop.getName().isEmpty()) {
                        binding.itineraryDirectionsButton.setEnabled(false);
                        binding.itineraryDirectionsButton.setBackgroundColor(getResources().getColor(R.color.button_bg_color_disable));
                        break;
                    } else {
                        binding.itineraryDirectionsButton.setEnabled(true);
                        binding.itineraryDirectionsButton.setBackgroundColor(getResources().getColor(R.color.button_bg_color));
                    }
                }
            }

            itineraryAdapter.updateList(itineraryItems);

            decorationAdapter.setSize(itineraryAdapter.getItemCount());
        });
    }

    // LocationChooserDialog.EventListener overrides
    // this is called when user selecting an option on the "Location Chooser" modal
    @Override
    public void onLocationSelected(EntityZone entityZone) {
        // saving when user ask for routing with unknow location.
        ((CalvitiaCoreApi) coreApi).assistedPositioning().setAssistPosSelectedNearbyEntity(entityZone);
        // The chosen zone becomes a default tag named with the start-location string and flagged
        // as the start point.
        Tag startTag = new Tag(Tag.TAG_TYPE_DEFAULT, getString(R.string.startLocation), entityZone.getLocation());
        startTag.setSetAsStartPoint(true);

        // if we are requesting for the routing on the fly.
        if (mViewModel.getSelectedEntity() != null) {
            // A selected entity gets a route from the chosen start to it, or a start-only list
            // when it has no search entity; no completion callback is passed.
            List<ItineraryItem> itineraryItemList = new ArrayList<>();
            itineraryItemList.add(ItineraryItem.createFromTag(startTag));
            SearchEntity searchEntity = mViewModel.getSelectedEntity().getSearchEntity();
            if (searchEntity != null) {
                itineraryItemList.add(ItineraryItem.createFromSearchEntity(searchEntity));
            }
            mViewModel.requestRouting(itineraryItemList, null);
        }
        // handle tags
        else if (mViewModel.getSelectedTag() != null) {
            // A selected tag is routed from the chosen start to that tag, again without a
            // completion callback.
            List<ItineraryItem> itineraryItemList = new ArrayList<>();
            itineraryItemList.add(ItineraryItem.createFromTag(startTag));
            itineraryItemList.add(ItineraryItem.createFromTag(mViewModel.getSelectedTag()));
            mViewModel.requestRouting(itineraryItemList, null);
        }
        // if user is using the itinerary sheet.
        else {
            // current location is selected.
            mViewModel.setStartTagToItinerary(startTag);
            // The start tag is put into the itinerary first, and then the view model runs its
            // normal itinerary request.
            mViewModel.processItineraryNavigationRequest();
        }
    }

    @Override
    public void onSelectLocationManually() {
        if (errorHandler != null) {
            // Hands the manual choice to the parent, passing this fragment's class.
            errorHandler.onShowChooseMercatorThenLaunchFragment(ItineraryFragment.class);
        }
    }
}
