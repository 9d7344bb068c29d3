package com.calvitia.ui.managers;

import android.content.Context;

import com.calvitia.corepositioning.cppObjects.swig.AssistPosInputType;
import com.calvitia.corepositioning.cppObjects.swig.IZone;
import com.calvitia.corepositioning.cppObjects.swig.MapAnalyticsActionType;
import com.calvitia.corepositioning.cppObjects.swig.RouteErrorType;
import com.calvitia.corepositioning.cppObjects.swig.Zone;
import com.calvitia.map.MapApi;
import com.calvitia.map.models.selection.SelectedLocation;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.positioning.coreObjects.RouteRequest;
import com.calvitia.positioning.coreObjects.RoutingRequestCallback;
import com.calvitia.positioning.coreObjects.Waypoint;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.R;
import com.calvitia.ui.data.local.db.repositories.search.SearchRepository;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.models.beans.map.ItineraryItem;
import com.calvitia.ui.models.beans.map.RouteOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * The navigation manager class for MapUi module
 */
public class ItineraryImpl implements MapUiApi.Itinerary {

    private final Context appContext;
    private final List<MapUiApi.Itinerary.ItemChangeListener> itemChangeListeners;
    private final List<MapUiApi.Itinerary.ErrorMessageListener> errorMessageListeners;
    private final MapApi mapApi;
    private final CoreApi coreApi;
    private final List<ItineraryItem> itinerary;
    private final SearchRepository searchRepository;
    private String myLocationText;
    private String genericAddErrorText;
    private String duplicateFoundText;
    private String itineraryLimitText;
    private String startPointErrorText; //invalid start point text
    private String destinationErrorText;//no destination text

    public ItineraryImpl(Context appContext, MapApi mapApi, SearchRepository searchRepository) {
        this.itemChangeListeners = new LinkedList<>();
        this.errorMessageListeners = new LinkedList<>();
        // Updates replace the whole contents in updateItinerary. A copy-on-write list lets the
        // streams and loops in this class read a stable snapshot while that happens.
        this.itinerary = new CopyOnWriteArrayList<>();


        // Only the application context is kept, so this long-lived manager holds no reference to a
        // shorter-lived context such as an Activity.
        this.appContext = appContext.getApplicationContext();
        this.mapApi = mapApi;
        this.coreApi = mapApi.getCoreApi();
        this.searchRepository = searchRepository;
        // All message texts are resolved once here. A later locale change is not reflected in
        // them, including the my-location name that areAllDestinationsValid compares against.
        this.myLocationText = appContext.getResources().getString(R.string.plan_my_route_my_location);
        this.genericAddErrorText = appContext.getString(R.string.error_generic_add_item);
        this.duplicateFoundText = appContext.getResources().getString(R.string.itinerary_duplicate_found);
        this.itineraryLimitText = appContext.getResources().getString(R.string.itinerary_limit_msg);
        this.startPointErrorText = appContext.getResources().getString(R.string.err_routing_set_start_point);
        this.destinationErrorText = appContext.getResources().getString(R.string.err_routing_set_destination);

        // At this point no listeners are registered yet, so restoring the stored stops only loads
        // and persists them.
        this.reset();
    }


    @Override
    public void reset() {
        List<ItineraryItem> loadedStops = PreferenceManager.getInstance(this.appContext)
                .getItineraryList(
                        mapApi,
                        this.searchRepository
                );

        if(loadedStops == null) {
            loadedStops = new ArrayList<>();
        }
        // After this the list always has at least two entries. For example, nothing stored becomes
        // [current location, empty stop], and one stored stop A becomes [A, empty stop].
        ensureMinimumStops(loadedStops);
        updateItinerary(loadedStops);

    }

    /**
     * Ensures we don't drop below 2 stops.
     *
     * <p>If the list is empty, then first item will be added with current user
     * location. When the list has 1 item or more, the second item is an unselected
     * stop. If more have been added, then those will be assumed to have valid.
     *
     * @param loadedStops stops that have been loaded from preferences.
     */
    private void ensureMinimumStops(List<ItineraryItem> loadedStops) {
        // There should be at least two stop
        // placeholders to start (routing has to be between
        // two locations). Adding default stop if no stops
        // exist
        if(loadedStops.isEmpty()) {
            // Current location is inserted only when the list is empty. A single loaded stop stays
            // first and just gets an empty stop after it.
            loadedStops.add(ItineraryItem.createFromCurrentLocation(this.appContext.getResources()));
        }
        while (loadedStops.size() < 2) {
            loadedStops.add(ItineraryItem.createEmptyStop());
        }

    }

    /**
     *
     * @param item itinerary item
     * @return {@code true} if successful {@code false} if not
     */
    @Override
    public boolean add(ItineraryItem item) {
        // Unset stops are detected by an empty name in isStartValid and areAllDestinationsValid,
        // so nameless items are refused here.
        if(item == null || item.getName() == null || item.getName().isEmpty()) {
            errorMessageListeners.forEach(errorListener -> errorListener.onErrorMessage(genericAddErrorText));
            return false;
        }
        // Equality is checked against the current list, including empty placeholders.
        if(this.itinerary.stream().anyMatch(item::equals)) {
            errorMessageListeners.forEach(errorListener -> errorListener.onErrorMessage(duplicateFoundText));
            return false;
        }
        // The limit counts placeholders too, and the list after adding never exceeds 8. With 7
        // entries the add is allowed; with 8 it is refused.
        if(this.itinerary.size() >= 8) {
            errorMessageListeners.forEach(errorListener -> errorListener.onErrorMessage(itineraryLimitText));
            return false;
        }

        // Drops all empty "stops" -- These are used as text boxes on the UX. Our model
        // should be clean of these extraneous stops.
        final List<ItineraryItem> newItinerary = this.itinerary.stream()
                .filter(Objects::nonNull) // strip paranoid nulls
                .filter(i -> ! i.isEmptyStop()) // strip empty stops
                .collect(Collectors.toList());
        // The new item always goes to the end, after the remaining real stops. For example, [My
        // location, empty] plus X becomes [My location, X].
        newItinerary.add(item);

        if (newItinerary.size() == 1) {
            // Special handling for current location.  We will increase the itinerary size
            // to two when the initial item is current location.
            newItinerary.add(ItineraryItem.createEmptyStop());
        }
        // Listeners and persistence run before the analytics event is recorded.
        updateItinerary(newItinerary);

        this.coreApi.analytics().addMapAnalyticsEvent(item.getSearchable(), MapAnalyticsActionType.ADD_TO_ITINERARY);
        return true;
    }

    @Override
    public boolean addAll(List<ItineraryItem> items) {
        if(items == null) {
            return false;
        }
        // An empty input returns false. A failed item makes the result false, but the remaining
        // items are still tried, and items already added stay added.
        boolean ret = !items.isEmpty();
        for(ItineraryItem item : items) {
            ret &= this.add(item);
        }
        return ret;
    }

    @Override
    public boolean setAll(List<ItineraryItem> items) {
        if(items == null) {
            return false;
        }
        // No name, duplicate, limit or two-stop checks are applied here; the list is taken as
        // given.
        updateItinerary(items);
        return true;
    }

    @Override
    public boolean set(int atPosition, ItineraryItem item) {
        // check for duplicates.
        if(item != null && this.itinerary.stream().anyMatch(item::equals)) {
            errorMessageListeners.forEach(errorListener -> errorListener.onErrorMessage(duplicateFoundText));
            return false;
        }

        // if the position is out of bounds then we add the value
        if(atPosition >= this.itinerary.size()) {
            // An out-of-range position is not honoured. The item goes through add, so add's checks
            // apply and the item is appended.
            return this.add(item);
        }

        List<ItineraryItem> newItinerary = new ArrayList<>(this.itinerary);
        // The entry is replaced in place without dropping empty stops, so the list length does not
        // change.
        newItinerary.set(atPosition, item);
        updateItinerary(newItinerary);

        return true;
    }

    @Override
    public ItineraryItem get(int position) {
        // An out-of-range position returns null instead of throwing.
        return position < this.itinerary.size()
                ? ItineraryItem.copy(this.itinerary.get(position))
                : null;
    }

    @Override
    public boolean removeByIndex(int position) {
        if(position >= this.itinerary.size()) {
            // not valid
            return false;
        }

        List<ItineraryItem> newList = new ArrayList<>(this.itinerary);
        // Removing will shift everything else down,
        // so we don't have to worry about remapping the indices.
        newList.remove(position);
        // The list is refilled to two stops. For example, removing A from [A, B] gives [B, empty
        // stop], and removing the only stop gives [current location, empty stop].
        ensureMinimumStops(newList);
        updateItinerary(newList);
        return true;
    }

    @Override
    public boolean removeByWaypoint(Waypoint item) {
        List<Integer> indicesToRemove = new ArrayList<>();

        // Search for the indices
        for(int i = 0; i < this.itinerary.size(); i++) {
            // Stops are matched by name only, so every stop sharing the waypoint's name is
            // removed.
            if(this.itinerary.get(i).getName().equals(item.getName())) {
               indicesToRemove.add(i);
            }
        }

        if(indicesToRemove.isEmpty()) {
            return false;
        }

        boolean success = true;
        // this assumes that the elements are returned in order.
        for(int i = indicesToRemove.size() - 1; i >=0; --i) {
            success &= this.removeByIndex(indicesToRemove.get(i));
        }

        return success;
    }

    @Override
    public boolean removeByItineraryItem(ItineraryItem item) {
        // Need to find the index to remove since this method does not store the index.
        List<Integer> indicesToRemove = new ArrayList<>();

        // Search for the indices
        for(int i = 0; i < this.itinerary.size(); i++) {
            if(this.itinerary.get(i).equals(item)) {
                indicesToRemove.add(i);
            }
        }

        if(indicesToRemove.isEmpty()) {
            return false;
        }

        boolean success = true;
        // this assumes that the elements are returned in order.
        for(int i = indicesToRemove.size() - 1; i >=0; --i) {
            // The order is highest index first, for the same reason as in removeByWaypoint.
            success &= this.removeByIndex(indicesToRemove.get(i));
        }

        return success;
    }

    @Override
    public boolean swapItems(int fromIdx, int toIdx) {
        int size = this.itinerary.size();

        if(fromIdx >= size || toIdx >= size) {
            return false;
        }

        List<ItineraryItem> newVals = new ArrayList<>(this.itinerary);

        // This moves the item rather than exchanging two items: adjacent swaps shift everything in
        // between by one. For example, [A, B, C, D] with from 0 and to 2 gives [B, C, A, D].
        if(fromIdx < toIdx) {
            for(int i = fromIdx; i < toIdx; ++i) {
                Collections.swap(newVals, i, (i+1));
            }
        } else {
            for(int i = fromIdx; i > toIdx; --i) {
                Collections.swap(newVals, i, (i-1));
            }

        }
        updateItinerary(newVals);

        return true;
    }

    @Override
    public boolean isStartValid() {
        // We are valid if we are non-empty and 0th index has txt
        // This does not check for my location or another source
        return !this.itinerary.isEmpty()
                && !this.itinerary.get(0).getName().isEmpty();
    }

    /**
     * Only the first failing rule reports an error, in this order: last stop set, last stop not my
     * location, then the per-stop checks. My location is recognised by display text only.
     */
    @Override
    public boolean areAllDestinationsValid() {
        // is there any stop placed as destination or not
        if(this.itinerary.size() < 2
                || this.itinerary.get(this.itinerary.size() - 1).getName().equals("")) {
            errorMessageListeners.forEach(
                    errorListener ->
                            errorListener.onErrorMessage(
                                    appContext
                                            .getResources()
                                            .getString(R.string.choose_destination)
                            )
            );
            return false;
        }

        // the last element cannot be 'my location'
        else if(this.itinerary.get(this.itinerary.size() - 1)
                .getName()
                .equals(this.myLocationText)) {
            errorMessageListeners.forEach(
                    errorListener ->
                            errorListener.onErrorMessage(
                                    appContext
                                            .getResources()
                                            .getString(R.string.invalid_my_location_message)
                            )
            );
            return false;
        }

        SelectedLocation location = this.mapApi.mapView()
                .data()
                .getSelectedLocation();

        IZone zone = null;
        // grab our location on initial.
        if(isStartCurrentLocation()) {
            ItineraryItem locationItem = this.itinerary.get(0);
            if(locationItem.getTag() != null
                    && locationItem.getTag().isSetAsStartPoint()) {
                // If we have current location selected
                // we will have an adjusted start point.
                zone = new Zone(
                        locationItem.getTag().getPropertyId(),
                        locationItem.getTag().getBuildingId(),
                        locationItem.getTag().getFloorId()
                );
            } else {
                // We don't have an overridden start for a tag
                // atleast grab our zone.
                zone = this.coreApi.locations().getCurrentUserZone();
            }

        }

        for(ItineraryItem item : this.itinerary) {

           // This condition does not depend on the item. Starting from current location, every
           // stop gets only the tag check and no stop gets the property check.
           if(isStartCurrentLocation()) {

               // A tagged stop needs both a tag property and a valid zone, and -1 marks a missing
               // property on either.
               if(item.getTag() != null
                       && (item.getTag().getPropertyId() == -1 // tag has no property.
                        || zone == null || zone.getPropertyId() == -1 )) { // Zone is invalid.

                   errorMessageListeners.forEach(
                           errorListener -> errorListener.onErrorMessage(appContext.getResources().getString(R.string.tag_routing_not_supported))
                   );
                   return false;
               }

               // Starting from current location, the property check below does not apply.
               continue;
           }

            // Every stop has to be in the currently selected property.
            if(item.getPropertyId() != location.getPropertyId()) {
                errorMessageListeners.forEach(
                        errorListener -> errorListener.onErrorMessage(
                                appContext.getResources().getString(R.string.not_in_current_property_message))
                );
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isStartCurrentLocation() {
        return !this.itinerary.isEmpty() && this.itinerary.get(0).isCurrentLocation();
    }

    /**
     * Process routing request
     * @param callback callback function
     */
    @Override
    public void processRoutingRequest(RoutingRequestCallback callback) {
        // The checks run in this order: start, then destinations, then property selection.
        // areAllDestinationsValid posts its own message, so none is posted here for it.
        if(!this.isStartValid()) {
            errorMessageListeners.forEach(errorListener -> errorListener.onErrorMessage(this.startPointErrorText));
            if (callback != null) {
                callback.onError(RouteErrorType.INVALID_START_PT, new ArrayList<>());
            }
            return;
        }

        if(!this.areAllDestinationsValid()) {
            if (callback != null) {
                callback.onError(RouteErrorType.INVALID_DESTINATION, new ArrayList<>());
            }
            return;
        }

        int lastIndex = this.itinerary.size() - 1;

        if(lastIndex == 0) {
            errorMessageListeners.forEach(errorListener -> errorListener.onErrorMessage(this.destinationErrorText));
            if (callback != null) {
                callback.onError(RouteErrorType.INVALID_DESTINATION, new ArrayList<>());
            }
            return;
        }

        // With no property selected, the method returns without calling the callback.
        if (!this.mapApi.mapView().data().getSelectedLocation().isPropertySelected()) {
           return;
        }
        // Preferences are read on every request, so a changed option applies to the next route.
        RouteOptions userSetRouteOptions = PreferenceManager
                .getInstance(this.appContext)
                .getRouteOptions();

        com.calvitia.positioning.coreObjects.RouteOptions routeOptions =
                new com.calvitia.positioning.coreObjects.RouteOptions();
        routeOptions.setOptimizeRoute(userSetRouteOptions.isShortestRoute());
        routeOptions.setFromCurrentLocation(this.isStartCurrentLocation());
        routeOptions.setAccessibility(userSetRouteOptions.isAccessibilityRequired());
        routeOptions.setIncludeElevators(userSetRouteOptions.isAllowElevators());
        routeOptions.setIncludeEscalators(userSetRouteOptions.isAllowEscalators());
        routeOptions.setIncludeStairs(userSetRouteOptions.isAllowStairs());

        RouteRequest.Builder builder = new RouteRequest
                .Builder()
                .setRouteOptions(routeOptions);

        ItineraryItem startItem = this.itinerary.get(0);

        // When routing from current location, a start waypoint is set only if the start item's tag
        // marks it as an adjusted start point.
        if (!routeOptions.getFromCurrentLocation() && startItem != null && startItem.getSearchable() != null) {
            // only add when we do NOT route from the current location.
            builder.setStartWaypoint(Waypoint.from(startItem.getSearchable()));

        } else if(routeOptions.getFromCurrentLocation()
                && startItem != null
                && startItem.getSearchable() != null
                && startItem.getTag() != null
                && startItem.getTag().isSetAsStartPoint()) {
            // current location is set and the tag of the current location contains a tag for the start point.
            // set as a start point waypoint.
            builder.setStartWaypoint(Waypoint.from(startItem.getSearchable()));
            // Feed the start point to assisted positioning as the user's selected current location.
            if(this.coreApi instanceof CalvitiaCoreApi
                    && startItem.getSearchable() != null
                    && startItem.getSearchable().getLocations() != null
                    && !startItem.getSearchable().getLocations().isEmpty()) {

                ((CalvitiaCoreApi) coreApi).assistedPositioning()
                        .setAssistPosSelectedCurrentLocation(AssistPosInputType.kUser,
                                startItem.getSearchable()
                                        .getLocations()
                                        .get(0)
                        );
            }

        }

        // Destinations are entries 1 through lastIndex. Placeholders without a name or searchable
        // are skipped, so [Me, A, empty] yields only A.
        for (int i = 0; i < lastIndex; i++) {
            ItineraryItem stopItem = this.itinerary.get(i + 1);
            if (stopItem != null && stopItem.getSearchable() != null && !stopItem.getName().isEmpty()) {
                builder.addDestinationWaypoint(Waypoint.from(stopItem.getSearchable()));
            }

        }

        // analytics records the start location of the list.
        ISearchable stop = startItem != null ? startItem.getSearchable() :null;

        // The analytics event is recorded before the request is handed to routing.
        final RouteRequest request = builder.build();
        if(stop != null) {
            coreApi.analytics().addMapAnalyticsEvent(stop, MapAnalyticsActionType.NAVIGATE);
        }

        this.coreApi.routing().requestRouting(request, callback);
    }

    /**
     * Create routing request object
     * @param itinerary List of itinerary items
     * @param isEmergencyRoute Emergency Route Flag
     * @return RouteRequest Routing request object
     */
    public static RouteRequest createRequest(Context context, List<ItineraryItem> itinerary, boolean isEmergencyRoute) {
        RouteOptions userSetRouteOptions = PreferenceManager.getInstance(context).getRouteOptions();

        com.calvitia.positioning.coreObjects.RouteOptions routeOptions =
                new com.calvitia.positioning.coreObjects.RouteOptions();

        routeOptions.setOptimizeRoute(userSetRouteOptions.isShortestRoute());
        routeOptions.setAccessibility(userSetRouteOptions.isAccessibilityRequired());
        routeOptions.setIncludeElevators(userSetRouteOptions.isAllowElevators());
        routeOptions.setIncludeEscalators(userSetRouteOptions.isAllowEscalators());
        routeOptions.setIncludeStairs(userSetRouteOptions.isAllowStairs());
        // For potential emergency use
        routeOptions.setEmergency(isEmergencyRoute);

        RouteRequest.Builder builder = new RouteRequest.Builder();

        // With fewer than two items the request carries only options. Here, unlike
        // processRoutingRequest, destinations are not filtered by name and start tags are ignored.
        if (itinerary.size() >= 2) {
            ItineraryItem firstStop = itinerary.get(0);

            if (firstStop.isCurrentLocation()) {
                routeOptions.setFromCurrentLocation(true);
            } else {
                routeOptions.setFromCurrentLocation(false);
                ISearchable item = firstStop.getSearchable();
                if (item != null) {
                    builder.setStartWaypoint(Waypoint.from(item));
                }
            }

            List<ItineraryItem> destinations = itinerary.subList(1, itinerary.size());
            for (ItineraryItem destinationStop : destinations) {
                ISearchable destinationItem = destinationStop.getSearchable();
                if (destinationItem != null) {
                    builder.addDestinationWaypoint(Waypoint.from(destinationItem));
                }
            }
        }

        return builder
                .setRouteOptions(routeOptions)
                .build();

    }

    @Override
    public boolean updateTag(Tag tag) {
        return this.itinerary.stream()
                .anyMatch(i -> {
                    // anyMatch stops at the first hit, so only the first item with this tag id is
                    // updated.
                    if(i.getTag() != null && i.getTag().id == tag.id) {
                        i.setTag(tag);
                        // Passing the live list means the equality check in updateItinerary skips
                        // the clear. Listeners and persistence still run.
                        updateItinerary(this.itinerary);
                        return true;
                    }
                    return false;
                });
    }

    private void updateItinerary(List<ItineraryItem> updated) {
        // Make sure to update our internal memory stack first
        if(!this.itinerary.equals(updated)) {
            this.itinerary.clear();
            this.itinerary.addAll(updated);
        }

        // Listeners receive the caller's list, not the internal one.
        this.itemChangeListeners.forEach(l -> l.onItineraryItemChanged(updated));

        // persist the updated itinerary
        PreferenceManager.getInstance(this.appContext).saveItineraryList(updated);
    }

    /**
     *
     * @return {@code List<ItineraryItem> } containing WayPoints
     */
    @Override
    public List<ItineraryItem> getItinerary() {
        // A snapshot is returned, so changes to it do not alter the itinerary.
        return new ArrayList<>(this.itinerary);
    }

    /**
     * @param  listener interface
     * @return true if successful, false otherwise
     */
    @Override
    public boolean addItemChangeListener(MapUiApi.Itinerary.ItemChangeListener listener) {
        // Duplicates are not filtered, so a listener added twice is notified twice.
        return this.itemChangeListeners.add(listener);
    }

    /**
     * @param  listener interface
     * @return true if successful, false otherwise
     */
    @Override
    public boolean removeItemChangeListener(MapUiApi.Itinerary.ItemChangeListener listener) {
        return this.itemChangeListeners.remove(listener);
    }

    /**
     * @param  listener interface
     * @return true if successful, false otherwise
     */
    @Override
    public boolean addErrorMessageListener(MapUiApi.Itinerary.ErrorMessageListener listener) {
        return errorMessageListeners.add(listener);
    }

    /**
     * @param  listener interface
     * @return true if successful, false otherwise
     */
    @Override
    public boolean removeErrorMessageListener(MapUiApi.Itinerary.ErrorMessageListener listener) {
        return errorMessageListeners.remove(listener);
    }
}
