package com.calvitia.ui.map;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.corepositioning.cppObjects.swig.RouteErrorType;
import com.calvitia.positioning.ConsumableEvents;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.positioning.coreObjects.RoutingRequestCallback;
import com.calvitia.positioning.coreObjects.RoutingResponse;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.positioning.deeplink.DeeplinkData;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.R;
import com.calvitia.ui.models.beans.map.ItineraryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.map.map_overlay.MapOverlayItem;
import com.calvitia.ui.data.local.db.savedroutes.RouteData;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.ui.search.SearchResultItem;
import com.calvitia.map.MapSelectionChangeListener;
import com.calvitia.positioning.core.network.property_metadata.model.PropertyDestinationInstructions;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteNode;
import com.calvitia.positioning.coreObjects.RouteSegment;
import com.calvitia.positioning.coreObjects.RouteUserProgress;
import com.calvitia.positioning.coreObjects.RoutingStatusCallback;
import com.calvitia.positioning.coreObjects.Waypoint;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.map.arbitrary_location.ArbitraryLocation;
import com.calvitia.ui.map.routing.navigation.NavigationModeFragment;
import com.calvitia.ui.map.routing.preview.RoutePreviewFragment;
import com.calvitia.ui.map.routing.steps.StepsFragment;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import com.google.gson.Gson;
import com.calvitia.positioning.deeplink.DeeplinkProcessor;
import com.calvitia.ui.data.local.db.repositories.tags.TagsRepository;
import com.calvitia.ui.data.local.db.savedroutes.SavedRouteDbHelper;
import com.calvitia.ui.managers.PreferenceManager;
import com.calvitia.ui.models.beans.map.RouteOptions;
import com.calvitia.ui.utils.common.DeeplinkUtil;
import android.os.Handler;
import android.os.Looper;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

/**
 * The map screen's view model, shared by the activity's map screens: routing requests and their
 * results, and the events by which one screen asks the map screen to open another.
 */
public class MapViewModel extends CommonViewModel {

    private final MutableLiveData<RoutingResponse> lastRoutingResponseLiveData = new MutableLiveData<>();
    private final MutableLiveData<ConsumableEvents.Event<RouteRequestError>> routingRequestErrorEvent = new MutableLiveData<>();
    private final MutableLiveData<Boolean> tagsMapPinsVisibilityLiveData = new MutableLiveData<>(true);

    public MapViewModel(@NonNull Application application, @NonNull MapUiApi mapUiApi) {
        super(application, mapUiApi);
    }

    public static ViewModelProvider.Factory createProvider(Application application, MapUiApi mapUiApi) {
        return new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new MapViewModel(application, mapUiApi);
            }
        };
    }

    /** A routing request that failed: why, and the alerts that block it. */
    public static class RouteRequestError {
        public RouteErrorType errorType;
        public String errorMessage;
        public List<Integer> alertsBlockingThisRequest;
    }

    /**
     * Resolves a link's destinations to the places they name, in order; a destination that the
     * property doesn't have is left out. The result arrives on a background thread.
     */
    public static void extractRoutingParams(Context context, CoreApi coreApi, List<DeeplinkData.Destination> destinations, Consumer<List<ISearchable>> callback) {
        Executors.newSingleThreadExecutor().execute(() -> {
            List<ISearchable> searchables = new ArrayList<>();
            for (DeeplinkData.Destination destination : destinations) {
                Entity entity = coreApi.properties().getEntity(destination.propertyId, destination.buildingId, destination.entityId);
                if (entity != null) {
                    searchables.add(SearchEntity.from(entity));
                }
            }
            callback.accept(searchables);
        });
    }

    /**
     * Makes the stops the itinerary and asks for the route through them. The response, or the
     * error, is posted to its live data; onDone (may be null) is told when the request ended.
     */
    public void requestRouting(List<ItineraryItem> itineraryItems, @Nullable Consumer<Void> onDone) {
        mapUiApi.itinerary().setAll(itineraryItems);
        mapUiApi.itinerary().processRoutingRequest(new RoutingRequestCallback() {
            @Override
            public void onSuccess(RoutingResponse response) {
                // set at once: the preview that opens next reads it when it is created
                lastRoutingResponseLiveData.setValue(response);
                showRoutePreview();
                if (onDone != null) {
                    onDone.accept(null);
                }
            }

            @Override
            public void onError(RouteErrorType errorType, List<Integer> alertsBlocking) {
                RouteRequestError error = new RouteRequestError();
                error.errorType = errorType;
                error.errorMessage = getRoutingErrorMessage(errorType);
                error.alertsBlockingThisRequest = alertsBlocking;
                routingRequestErrorEvent.postValue(new ConsumableEvents.Event<>(error));
                if (onDone != null) {
                    onDone.accept(null);
                }
            }
        });
    }

    private String getRoutingErrorMessage(RouteErrorType errorType) {
        switch (errorType) {
            case UNKNOWN_USER_POSITION_WAYFINDING:
                return getContext().getString(R.string.err_routing_unknown_user_pos_wayfinding);
            case INVALID_START_PT:
                return getContext().getString(R.string.err_routing_set_start_point);
            default:
                return getContext().getString(R.string.err_routing_set_destination);
        }
    }

    public LiveData<ConsumableEvents.Event<RouteRequestError>> getRoutingRequestErrorEvent() {
        return routingRequestErrorEvent;
    }

    public LiveData<RoutingResponse> getLastRoutingResponseLiveData() {
        return lastRoutingResponseLiveData;
    }

    public void setLastRoutingResponseLiveData(RoutingResponse routingResponse) {
        lastRoutingResponseLiveData.postValue(routingResponse);
    }

    public LiveData<Boolean> getTagsMapPinsVisibilityLiveData() {
        return tagsMapPinsVisibilityLiveData;
    }

    public void setTagsMapPinsVisibilityLiveData(Boolean visible) {
        tagsMapPinsVisibilityLiveData.postValue(visible);
    }

    // region Details: entity sheet, POI screen, map overlay, unknown spot

    private final MutableLiveData<Entity> showSelectedEntityDetailLiveData = new MutableLiveData<>();
    private final MutableLiveData<ConsumableEvents.Event<MapOverlayItem>> showMapOverlayDetailEvent = new MutableLiveData<>();
    private final MutableLiveData<ConsumableEvents.Event<MercatorZone>> createTagEvent = new MutableLiveData<>();
    private MercatorZone unknownSpot;
    private RouteData sharedRouteData;

    /** The entity that the open detail screen shows. */
    public LiveData<Entity> getShowSelectedEntityDetailLiveData() {
        return showSelectedEntityDetailLiveData;
    }

    public void setShowSelectedEntityDetailLiveData(Entity entity) {
        showSelectedEntityDetailLiveData.postValue(entity);
    }

    /** Adds the place as the itinerary's last stop. */
    public void onAddToItineraryClicked(ItineraryItem itineraryItem) {
        mapUiApi.itinerary().add(itineraryItem);
    }

    /** The stops and route options of the route that the preview shows, to save or share it. */
    public RouteData getSharedRouteData() {
        return sharedRouteData;
    }

    public void setSharedRouteData(RouteData routeData) {
        sharedRouteData = routeData;
    }

    /** Shows the overlay's building and floor and asks the map screen to show the overlay's detail. */
    public void selectMapOverlayItemDetail(MapOverlayItem mapOverlayItem) {
        getMapApi().data().switchFloor(mapOverlayItem.getBuildingId(), mapOverlayItem.getMercatorZone().getFloorId());
        showMapOverlayDetailEvent.postValue(new ConsumableEvents.Event<>(mapOverlayItem));
    }

    public LiveData<ConsumableEvents.Event<MapOverlayItem>> getShowMapOverlayDetailEvent() {
        return showMapOverlayDetailEvent;
    }

    /** The spot with no place on it that the map screen shows. */
    public void setUnknownSpot(MercatorZone spot) {
        unknownSpot = spot;
    }

    /** Asks for a tag to be created at the unknown spot. */
    public void onTagClicked() {
        createTagEvent.postValue(new ConsumableEvents.Event<>(unknownSpot));
    }

    public LiveData<ConsumableEvents.Event<MercatorZone>> getCreateTagEvent() {
        return createTagEvent;
    }

    // endregion

    // region Search

    private final MutableLiveData<List<SearchResultItem>> recentSearchItemsLiveData = new MutableLiveData<>();
    private final MutableLiveData<ConsumableEvents.Event<Integer>> showChooseDestinationSearchEvent = new MutableLiveData<>();
    private final MutableLiveData<ConsumableEvents.Event<Integer>> showTagDetailEvent = new MutableLiveData<>();

    /** Selects the zone's entity on the map. */
    public void selectEntity(EntityZone zone) {
        getCoreApi().properties().getEntity(zone, entity -> {
            if (entity != null) {
                getMapApi().data().selectEntity(entity, null);
            }
        });
    }

    /** Selects the first place of the selected property's search entity of that name key. */
    public void selectSearchEntityByNameKey(String nameKey) {
        SearchEntity searchEntity = getSearchRepository().getSearchEntityByNameKey(nameKey);
        if (searchEntity != null && !searchEntity.getEntityZones().isEmpty()) {
            selectEntity(searchEntity.getEntityZones().iterator().next());
        }
    }

    /** Selects the building (and so its property) on the map. */
    public void selectBuilding(int propertyId, int buildingId) {
        getMapApi().data().selectBuildingAndDrawIfNeeded(buildingId, null);
    }

    /** Asks the map screen to show the tag's details. */
    public void showTagDetail(int tagId) {
        showTagDetailEvent.postValue(new ConsumableEvents.Event<>(tagId));
    }

    /**
     * Asks the map screen for a search that picks the itinerary stop at the index.
     *
     * @param itineraryItem the stop that the pick replaces; null when it adds one
     */
    public void showChooseDestinationSearchDialogFragment(ItineraryItem itineraryItem, int index) {
        showChooseDestinationSearchEvent.postValue(new ConsumableEvents.Event<>(index));
    }

    /** Makes the item the itinerary stop at the index (an index past the end adds it). */
    public void onNewDestinationSelected(ItineraryItem itineraryItem, int index) {
        mapUiApi.itinerary().set(index, itineraryItem);
    }

    public void onMyLocationSelected(int index) {
        onNewDestinationSelected(ItineraryItem.createFromCurrentLocation(getContext().getResources()), index);
    }

    public void setRecentSearchItemsLiveData(List<SearchResultItem> items) {
        recentSearchItemsLiveData.postValue(items);
    }

    public LiveData<ConsumableEvents.Event<Integer>> getShowChooseDestinationSearchEvent() {
        return showChooseDestinationSearchEvent;
    }

    public LiveData<ConsumableEvents.Event<Integer>> getShowTagDetailEvent() {
        return showTagDetailEvent;
    }

    // endregion

    // region Deep links

    private final MutableLiveData<ConsumableEvents.Event<Boolean>> showDeeplinkMapEvent = new MutableLiveData<>();

    /** A link's property is shown: the map screen closes what covers the map for the link's place or route. */
    public void showDeeplinkMap() {
        showDeeplinkMapEvent.postValue(new ConsumableEvents.Event<>(true));
    }

    public LiveData<ConsumableEvents.Event<Boolean>> getShowDeeplinkMapEvent() {
        return showDeeplinkMapEvent;
    }

    // endregion

    // region Routing screens: itinerary, route options, preview, steps, navigation

    /** The routing screen that the map screen is asked to open, by its fragment's tag. */
    private final MutableLiveData<ConsumableEvents.Event<String>> routingScreenEvent = new MutableLiveData<>();
    private final MutableLiveData<Route> routePreviewSelectedRouteLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showRoutePreviewGoBtnLiveData = new MutableLiveData<>(false);
    private final MutableLiveData<ConsumableEvents.Event<ArbitraryLocation>> showArbitraryLocationLiveData = new MutableLiveData<>();
    private String routingStartMsg = "";
    private int stepsRouteIndex;
    /** The entity selected on the map while its sheet or POI screen is open. */
    private Entity selectedEntity;
    /** The tag whose detail is shown (set by the tag screens). */
    Tag selectedTag;

    private final MapUiApi.Itinerary.ErrorMessageListener itineraryErrorListener =
            message -> errorEventLiveData.postValue(new ConsumableEvents.Event<>(message));

    private final MapSelectionChangeListener entitySelectionListener = new MapSelectionChangeListener() {
        @Override
        public void onPropertySelectionChange(int oldPropertyId, int newPropertyId) {
        }

        @Override
        public void onBuildingSelectionChange(int oldBuildingId, int oldPropertyId, int newBuildingId) {
        }

        @Override
        public void onFloorSelectionChange(int oldFloorId, int oldBuildingId, int newFloorId) {
        }

        @Override
        public void onEntitySelectionChange(Entity entity) {
            selectedEntity = entity;
        }
    };

    /** A route that navigation recalculated replaces its leg and becomes the current route. */
    private final RoutingStatusCallback navigationStatusListener = new RoutingStatusCallback() {
        @Override
        public void onRoutingStatus(boolean isRouting, Route route) {
            RoutingResponse response = lastRoutingResponseLiveData.getValue();
            if (!isRouting || route == null || response == null || route.equals(response.getCurRoute())) {
                return;
            }
            List<Route> routes = new ArrayList<>(response.getRoutes());
            int leg = routes.indexOf(response.getCurRoute());
            if (leg >= 0) {
                routes.set(leg, route);
            }
            RoutingResponse recalculated = new RoutingResponse(routes);
            recalculated.setCurRoute(route);
            lastRoutingResponseLiveData.postValue(recalculated);
        }

        @Override
        public void onRouteSegmentReached(RouteSegment segment, List<RouteSegment> orderedSegments, List<RouteSegment> nonRoutingSegments) {
        }

        @Override
        public void onRouteInstruction(RouteNode current, RouteNode next) {
        }

        @Override
        public void onUserProgressAlongRoute(RouteUserProgress userProgress) {
        }

        @Override
        public void onRouteRecalculation(Route route) {
        }

        @Override
        public void onDestinationReached(Waypoint destination) {
        }
    };

    {
        mapUiApi.itinerary().addErrorMessageListener(itineraryErrorListener);
        getMapApi().data().addMapSelectionChangeListener(entitySelectionListener);
        getCoreApi().routing().addRoutingStatusListener(navigationStatusListener);
    }

    @Override
    public void onCleared() {
        mapUiApi.itinerary().removeErrorMessageListener(itineraryErrorListener);
        getMapApi().data().removeMapSelectionChangeListener(entitySelectionListener);
        getCoreApi().routing().removeRoutingStatusListener(navigationStatusListener);
        super.onCleared();
    }

    public LiveData<ConsumableEvents.Event<String>> getRoutingScreenEvent() {
        return routingScreenEvent;
    }

    /** Called on the main thread, so the map screen opens the screen before it returns. */
    private void showRoutingScreen(String tag) {
        routingScreenEvent.setValue(new ConsumableEvents.Event<>(tag));
    }

    public void showItinerary() {
        showRoutingScreen(ItineraryFragment.TAG);
    }

    public void onRouteOptionsButtonClicked() {
        showRoutingScreen(RouteOptionsBSDialogFragment.TAG);
    }

    public void showNavigationView() {
        showRoutingScreen(NavigationModeFragment.TAG);
    }

    public void onViewStepsClicked(int routeIndex) {
        stepsRouteIndex = routeIndex;
        showRoutingScreen(StepsFragment.TAG);
    }

    public int getStepsRouteIndex() {
        return stepsRouteIndex;
    }

    /**
     * Opens the preview of the last routing response once the start message of its first stop is
     * known: the content's message for that place, "" when it has none. The itinerary's stops and
     * the route options become the shared route, which the preview saves and shares.
     */
    public void showRoutePreview() {
        String routeOptions = PreferenceManager.getInstance(getContext()).getRouteOptionsJson();
        sharedRouteData = new RouteData(new Gson().toJson(mapUiApi.itinerary().getItinerary()), routeOptions != null ? routeOptions : "");
        ItineraryItem start = mapUiApi.itinerary().get(0);
        SearchEntity place = start == null || start.isCurrentLocation() ? null : start.getSearchEntity();
        if (place == null || place.getEntityZones().isEmpty()) {
            routingStartMsg = "";
            showRoutingScreen(RoutePreviewFragment.TAG);
            return;
        }
        EntityZone zone = place.getEntityZones().iterator().next();
        getCoreApi().utilities().getMetaDataRepository().loadPropertyDestinationInstructions(zone.getPropertyId(), true, result -> {
            routingStartMsg = "";
            try {
                PropertyDestinationInstructions instructions = result.get();
                if (instructions != null && instructions.getBuildingRoutingMessages() != null) {
                    instructions.getBuildingRoutingMessages().stream()
                            .filter(building -> building.getBuildingId() == zone.getBuildingId())
                            .flatMap(building -> building.getRoutingMessages().stream())
                            .filter(message -> message.getEntityId() == zone.getEntityId())
                            .findFirst().ifPresent(message -> routingStartMsg = message.getEndMsg());
                }
            } catch (ExecutionException | InterruptedException e) {
                Logger.wtf(e, "showRoutePreview: ");
            }
            showRoutingScreen(RoutePreviewFragment.TAG);
        });
    }

    public String getRoutingStartMsg() {
        return routingStartMsg;
    }

    /**
     * The route chosen in the preview (null, -1, -1 when none): shown by the bottom panel, and the
     * route that navigation follows. Go is offered for a route from the user's location.
     */
    public void setRoutePreviewState(Route route, int routeIdx, int segmentIdx) {
        routePreviewSelectedRouteLiveData.setValue(route);
        showRoutePreviewGoBtnLiveData.setValue(route != null && route.isStartAtUserLocation());
        RoutingResponse response = lastRoutingResponseLiveData.getValue();
        if (route != null && response != null) {
            response.setCurRoute(route);
        }
    }

    public LiveData<Route> getRoutePreviewSelectedRouteLiveData() {
        return routePreviewSelectedRouteLiveData;
    }

    public LiveData<Boolean> getShowRoutePreviewGoBtnLiveData() {
        return showRoutePreviewGoBtnLiveData;
    }

    public void removeItineraryItemByIdx(int index) {
        mapUiApi.itinerary().removeByIndex(index);
    }

    public void moveItineraryStop(int from, int to) {
        mapUiApi.itinerary().swapItems(from, to);
    }

    /** Turns the itinerary round: the destination becomes the start. */
    public void onSwapItineraryItemsClicked() {
        List<ItineraryItem> items = mapUiApi.itinerary().getItinerary();
        Collections.reverse(items);
        mapUiApi.itinerary().setAll(items);
    }

    public Entity getSelectedEntity() {
        return selectedEntity;
    }

    /** The entity's sheet or POI screen has closed. */
    public void clearSelectedEntity() {
        selectedEntity = null;
    }

    public Tag getSelectedTag() {
        return selectedTag;
    }

    /** The user's chosen start goes with the itinerary's "my location" stop. */
    public void setStartTagToItinerary(Tag tag) {
        List<ItineraryItem> items = mapUiApi.itinerary().getItinerary();
        items.get(0).setTag(tag);
        mapUiApi.itinerary().setAll(items);
    }

    public void processItineraryNavigationRequest() {
        requestRouting(mapUiApi.itinerary().getItinerary(), null);
    }

    /** The reached stop leaves the itinerary, so the next one can be planned. */
    public void onDestinationReached(Waypoint destination) {
        mapUiApi.itinerary().removeByWaypoint(destination);
    }

    public LiveData<ConsumableEvents.Event<ArbitraryLocation>> getShowArbitraryLocationLiveData() {
        return showArbitraryLocationLiveData;
    }

    public void showArbitraryLocation(ArbitraryLocation location) {
        showArbitraryLocationLiveData.setValue(new ConsumableEvents.Event<>(location));
    }

    // endregion

    // region Saved routes and tags

    private final MutableLiveData<ConsumableEvents.Event<RouteData>> showSaveRoutesEvent = new MutableLiveData<>();
    private final MutableLiveData<ConsumableEvents.Event<String>> shareRouteLinkEvent = new MutableLiveData<>();
    private final MutableLiveData<Boolean> saveRouteBtnLiveData = new MutableLiveData<>(true);

    /** Asks the map screen to open the sheet that saves this route under a name. */
    public void showSaveRoutes(RouteData routeData) {
        if (routeData != null) {
            showSaveRoutesEvent.setValue(new ConsumableEvents.Event<>(routeData));
        }
    }

    public LiveData<ConsumableEvents.Event<RouteData>> getShowSaveRoutesEvent() {
        return showSaveRoutesEvent;
    }

    /**
     * Makes the link that opens this route's destinations and asks the map screen to share it;
     * stops that a link can't name (my location, tags) are left out, and nothing is shared without
     * any other.
     */
    public void shareSavedRoute(RouteData routeData) {
        if (routeData == null) {
            return;
        }
        Gson gson = new Gson();
        List<DeeplinkData.Destination> destinations = DeeplinkUtil.createDestinationsFromItinerary(
                Arrays.asList(gson.fromJson(routeData.getItinerary(), ItineraryItem[].class)));
        if (destinations.isEmpty()) {
            return;
        }
        RouteOptions options = routeData.getRouteOptions().isEmpty() ? null : gson.fromJson(routeData.getRouteOptions(), RouteOptions.class);
        shareRouteLinkEvent.setValue(new ConsumableEvents.Event<>(DeeplinkProcessor.generateDeeplink(
                getContext().getString(R.string.app_domain), getContext().getString(R.string.deeplink_prefix),
                DeeplinkUtil.createRouteOptionString(options), destinations)));
    }

    public LiveData<ConsumableEvents.Event<String>> getShareRouteLinkEvent() {
        return shareRouteLinkEvent;
    }

    /** Shows a saved route: its stops become the itinerary and its preview opens. */
    public void showRouteOnMap(List<ItineraryItem> itineraryItems) {
        requestRouting(itineraryItems, null);
    }

    /**
     * Whether the shared route may still be saved: checked anew for each preview that asks, false
     * once the same route is stored.
     */
    public LiveData<Boolean> getSaveRouteBtnLiveData() {
        saveRouteBtnLiveData.setValue(true);
        checkRouteSaved(getSharedRouteData());
        return saveRouteBtnLiveData;
    }

    void checkRouteSaved(RouteData routeData) {
        if (routeData == null) {
            return;
        }
        String itinerary = new Gson().toJson(routeData);
        CompletableFuture.runAsync(() -> {
            if (SavedRouteDbHelper.getInstance(getContext()).doesRouteExist(itinerary)) {
                saveRouteBtnLiveData.postValue(false);
            }
        });
    }

    /** Answers on the main thread whether another tag of the selected property than tagId already has this name. */
    public void isTagNameExist(int tagId, String name, Consumer<Boolean> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        TagsRepository.getInstance(getContext()).fetchTagsByProperty(getMapApi().data().getSelectedPropertyId(),
                tags -> main.post(() -> callback.accept(tags.stream().anyMatch(tag -> tag.getId() != tagId && tag.getTitle().equalsIgnoreCase(name)))));
    }

    public void addTagToItinerary(Tag tag) {
        onAddToItineraryClicked(ItineraryItem.createFromTag(tag));
    }

    // endregion
}
