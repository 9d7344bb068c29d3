/*
 * Keeps a single map state per core (the selected property, building, floor and entity, the camera
 * focus, pins, style and shown route) and tells a renderer view what to show. Most selection calls
 * post to the main thread, ask the core whether the property's data is on the device, change the
 * ids in the order property, building, floor, fire listeners for each id that changes, and redraw.
 * The renderer exists only between initialize and onDestroy, and redraw does nothing outside that
 * window. Each facet getter returns this object, so all facets share this one state.
 */
package com.calvitia.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.map.map_overlay.MapOverlayItem;
import com.calvitia.map.models.layers.BuildingLayers;
import com.calvitia.map.models.selection.SelectedLocation;
import com.calvitia.map.position.UpdateMapEvent;
import com.calvitia.map.renderer.MapRendererView;
import com.calvitia.map.views.MapParams;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.SdkError;
import com.calvitia.positioning.core.models.internal.DownloadStatus;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteSegment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The map API over the core's property data. Selection, camera, pins and shown routes are kept
 * here; drawing is left to the renderer view put into the base-map container.
 */
public class CalvitiaMapApi implements MapApi, MapApi.Lifecycle, MapApi.Setup, MapApi.Data,
        MapApi.MapView, MapApi.Camera, MapApi.Config, MapApi.Layers, MapApi.CustomPlot,
        MapApi.Wayfinding, MapApi.CalvitiaMapManager {

    /**
     * The API handed out by newInstance; a call with a different core replaces it, so at most one
     * is kept at a time.
     */
    private static CalvitiaMapApi instance;

    private final CoreApi coreApi;
    /**
     * Selection changes, renderer changes and most plot callbacks are posted through this handler
     * to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists let a listener add or remove listeners from inside a callback without
     * breaking the forEach that is calling it.
     */
    private final List<MapSelectionChangeListener> selectionListeners = new CopyOnWriteArrayList<>();
    private final List<MapEventListener> eventListeners = new CopyOnWriteArrayList<>();

    /**
     * Volatile so isInitialized sees the latest value from any thread; it is set true on the main
     * thread after the renderer is added, and false at once in onDestroy.
     */
    private volatile boolean initialized;
    /**
     * Created in initialize and dropped in onDestroy, both on the main thread; while it is null,
     * redraw has nothing to update.
     */
    private MapRendererView renderer;

    /**
     * -1 means nothing is selected; redraw treats any id of 0 or less as none.
     */
    private int propertyId = -1;
    private int buildingId = -1;
    private int floorId = -1;
    private Entity selectedEntity;
    private boolean automaticClickProcessing = true;

    private boolean cameraFollowUser;
    /**
     * getMapFocusZone uses only the x and y of this zone; it replaces the zone's ids with the
     * current selection.
     */
    private MercatorZone focusZone;
    private String languageCode = "en";
    private int mapStyle = MapParams.baseMapStyle;
    private int mapPerspective = MapParams.mapPerspective;
    private MercatorZone mapPin;
    private List<MercatorZone> tagPins = new ArrayList<>();
    private Route shownRoute;
    private RouteSegment shownSegment;

    /**
     * @return the map API of the core of this process (one map API per core)
     */
    public static MapApi newInstance(Context context) {
        // Passes on the core from CalvitiaCoreApi.newInstance, so the same map API comes back for
        // as long as that call returns the same core object.
        return newInstance(context, CalvitiaCoreApi.newInstance(context));
    }

    /**
     * Synchronized so two threads can't each build an instance; the core is compared by reference,
     * and a different one replaces the kept instance along with its state.
     */
    public static synchronized MapApi newInstance(Context context, CoreApi coreApi) {
        if (instance == null || instance.coreApi != coreApi) {
            instance = new CalvitiaMapApi(coreApi);
        }
        return instance;
    }

    private CalvitiaMapApi(CoreApi coreApi) {
        this.coreApi = coreApi;
    }

    @Override
    public CoreApi getCoreApi() {
        return coreApi;
    }

    @Override
    public MapApi.Lifecycle lifecycle() {
        return this;
    }

    @Override
    public Setup setup() {
        return this;
    }

    @Override
    public Data data() {
        return this;
    }

    @Override
    public MapView mapView() {
        return this;
    }

    @Override
    public Wayfinding wayfinding() {
        return this;
    }

    @Override
    public CalvitiaMapManager getCalvitiaMapManager() {
        return this;
    }

    // Lifecycle

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        // Set false before the posted removal runs, so isInitialized already reads false while the
        // renderer may still be on screen.
        initialized = false;
        // The renderer is detached on the main thread, where views must be changed.
        mainHandler.post(() -> {
            if (renderer != null && renderer.getParent() instanceof ViewGroup) {
                ((ViewGroup) renderer.getParent()).removeView(renderer);
            }
            renderer = null;
        });
    }

    // Setup

    @Override
    public void initialize(MapParams params, MapInitCallback callback) {
        // Called on the caller's thread before any check, so a callback gets onCoreInitiated even
        // when onFailure follows.
        callback.onCoreInitiated();
        View container = params.getBaseMapContainer();
        if (!(container instanceof ViewGroup)) {
            // A container that can't hold child views fails at once and leaves any existing
            // renderer where it is.
            callback.onFailure(new SdkError(9701));
            return;
        }
        mainHandler.post(() -> {
            ViewGroup baseMap = (ViewGroup) container;
            // A renderer from an earlier initialize is taken out of its old container first, so a
            // second initialize moves the map instead of showing it twice.
            if (renderer != null && renderer.getParent() instanceof ViewGroup) {
                ((ViewGroup) renderer.getParent()).removeView(renderer);
            }
            renderer = new MapRendererView(baseMap.getContext());
            baseMap.addView(renderer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The redraw makes the new view show the selection kept from before; onSuccess then
            // arrives on the main thread.
            redraw();
            initialized = true;
            callback.onSuccess();
        });
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    // Data

    @Override
    public void selectPropertyAndDrawIfNeeded(int propertyId, PlotListener plotListener) {
        mainHandler.post(() -> {
            DownloadStatus status = coreApi.properties().getDownloadStatus(propertyId);
            PropertyInfo info = coreApi.properties().getInfo(propertyId);
            // The data counts as on the device when the info exists and the status is DOWNLOADED
            // or UPDATE_AVAILABLE; a property with an update available still plots.
            boolean cached = info != null && status != null
                    && (status.getStatus() == DownloadStatus.DOWNLOADED || status.getStatus() == DownloadStatus.UPDATE_AVAILABLE);
            if (plotListener != null) {
                plotListener.onCached(cached);
            }
            // When the data is not on the device, the listener gets onCached(false) and then
            // onPlotted(false), and the selection stays as it was.
            if (!cached) {
                if (plotListener != null) {
                    plotListener.onPlotted(false);
                }
                return;
            }
            // Only a change of property clears the entity and picks a building; selecting the
            // shown property again keeps building, floor and entity, but it still redraws and
            // fires the plotted event.
            if (this.propertyId != propertyId) {
                int oldPropertyId = this.propertyId;
                this.propertyId = propertyId;
                // The core is told first; the entity is then cleared and the property change is
                // fired, before the building and floor changes that selectBuilding fires.
                tellCoreSelectedProperty();
                selectedEntity = null;
                selectionListeners.forEach(l -> l.onPropertySelectionChange(oldPropertyId, propertyId));
                // Takes the first building in the map's iteration order; a property with no
                // buildings leaves building and floor at -1.
                BuildingInfo first = info.getBuildingInfos().values().stream().findFirst().orElse(null);
                selectBuilding(first);
            }
            // The centroid becomes the focus only when none is held yet, so a focus set earlier,
            // by an entity or a camera event, is kept.
            if (focusZone == null && info.getCentroid() != null) {
                focusZone = new MercatorZone(propertyId, buildingId, floorId, info.getCentroid().getX(), info.getCentroid().getY());
            }
            redraw();
            if (plotListener != null) {
                plotListener.onPlotted(true);
            }
            // This event fires after the listener's onPlotted on every successful plot, not only
            // when the property changes.
            MapEvent event = new MapEvent(MapEvent.PROPERTY_PLOTTED, propertyId);
            eventListeners.forEach(l -> l.onMapEvent(event));
        });
    }

    @Override
    public void selectBuildingAndDrawIfNeeded(int buildingId, PlotListener plotListener) {
        // The building is looked up on the caller's thread; an unknown one still gets both
        // callbacks as false, posted so they arrive on the main thread like the others.
        BuildingInfo building = coreApi.buildings().getBuildingInfo(buildingId);
        if (building == null) {
            mainHandler.post(() -> {
                if (plotListener != null) {
                    plotListener.onCached(false);
                    plotListener.onPlotted(false);
                }
            });
            return;
        }
        selectPropertyAndDrawIfNeeded(building.getPropertyId(), new PlotListener() {
            @Override
            public void onCached(boolean wasSuccessful) {
                if (plotListener != null) {
                    plotListener.onCached(wasSuccessful);
                }
            }

            @Override
            public void onPlotted(boolean wasSuccessful) {
                // After a property change a first building has already been picked, so this switch
                // can fire a second building change; a building that is already selected keeps its
                // floor.
                if (wasSuccessful && CalvitiaMapApi.this.buildingId != buildingId) {
                    selectBuilding(building);
                    redraw();
                }
                if (plotListener != null) {
                    plotListener.onPlotted(wasSuccessful);
                }
            }
        });
    }

    /** Selects the building and its lowest floor (the floor the user enters on is not known). */
    private void selectBuilding(BuildingInfo building) {
        int oldBuildingId = buildingId;
        int newBuildingId = building == null ? -1 : building.getBuildingId();
        if (oldBuildingId != newBuildingId) {
            buildingId = newBuildingId;
            // Listeners get the old and new building ids with the property already current.
            selectionListeners.forEach(l -> l.onBuildingSelectionChange(oldBuildingId, propertyId, newBuildingId));
        }
        // A null building, or one with no floors, leaves the floor at -1.
        List<FloorInfo> floors = building == null ? null : building.getOrderedFloorInfos();
        selectFloor(floors == null || floors.isEmpty() ? -1 : floors.get(0).getFloorId());
    }

    private void selectFloor(int newFloorId) {
        int oldFloorId = floorId;
        // Fires only on a real change, so setting the same floor twice is silent.
        if (oldFloorId != newFloorId) {
            floorId = newFloorId;
            selectionListeners.forEach(l -> l.onFloorSelectionChange(oldFloorId, buildingId, newFloorId));
        }
    }

    @Override
    public void selectEntity(Entity entity, Consumer<Boolean> callback) {
        // Waits for the entity's property to plot; if that property lacks the entity's building or
        // floor, nothing is selected and the callback gets false.
        selectPropertyAndDrawIfNeeded(entity.getPropertyId(), new DefaultPlotListener() {
            @Override
            public void onPlotted(boolean wasSuccessful) {
                if (wasSuccessful && switchFloor(entity.getBuildingId(), entity.getFloorId())) {
                    selectedEntity = entity;
                    MercatorZone location = entity.getLocation();
                    // An entity with no location leaves the focus where it was.
                    if (location != null) {
                        focusZone = location;
                    }
                    // Entity listeners hear after the building and floor listeners, because
                    // switchFloor has already run.
                    selectionListeners.forEach(l -> l.onEntitySelectionChange(entity));
                    redraw();
                    if (callback != null) {
                        callback.accept(true);
                    }
                } else if (callback != null) {
                    callback.accept(false);
                }
            }
        });
    }

    @Override
    public boolean switchFloor(int buildingId, int floorId) {
        // Runs on the caller's thread without posting; the building must exist, have the floor and
        // belong to the shown property, or false comes back with nothing changed.
        BuildingInfo building = coreApi.buildings().getBuildingInfo(buildingId);
        if (building == null || building.getFloorInfo(floorId) == null || building.getPropertyId() != propertyId) {
            return false;
        }
        // Unlike selectBuilding, this keeps the floor that was asked for rather than resetting to
        // the first; the building event fires before the floor event.
        if (this.buildingId != buildingId) {
            int oldBuildingId = this.buildingId;
            this.buildingId = buildingId;
            selectionListeners.forEach(l -> l.onBuildingSelectionChange(oldBuildingId, propertyId, buildingId));
        }
        selectFloor(floorId);
        redraw();
        return true;
    }

    @Override
    public void setSelectedBuilding(int buildingId, Consumer<BuildingInfo> callback) {
        // Looked up before plotting so that the callback gets this info on success and null
        // otherwise.
        BuildingInfo building = coreApi.buildings().getBuildingInfo(buildingId);
        selectBuildingAndDrawIfNeeded(buildingId, new DefaultPlotListener() {
            @Override
            public void onPlotted(boolean wasSuccessful) {
                if (callback != null) {
                    callback.accept(wasSuccessful ? building : null);
                }
            }
        });
    }

    @Override
    public void removePropertyFromMap(int propertyId) {
        mainHandler.post(() -> {
            // Only the shown property can be removed; any other id is ignored.
            if (this.propertyId != propertyId) {
                return;
            }
            this.propertyId = -1;
            // Tells the core -1, so the core has no selected property either.
            tellCoreSelectedProperty();
            selectedEntity = null;
            focusZone = null;
            // Only a route of this property is dropped.
            clearPropertyRoutes(propertyId);
            // Here building and floor go to -1 with their events before the property event, the
            // reverse of the order used when selecting.
            selectBuilding(null);
            selectionListeners.forEach(l -> l.onPropertySelectionChange(propertyId, -1));
            redraw();
        });
    }

    @Override
    public int getSelectedPropertyId() {
        return propertyId;
    }

    @Override
    public SelectedLocation getSelectedLocation() {
        // A new snapshot of the three ints each call; later selection changes don't alter it.
        return new SelectedLocation(propertyId, buildingId, floorId);
    }

    @Override
    public void addMapSelectionChangeListener(MapSelectionChangeListener listener) {
        selectionListeners.add(listener);
    }

    @Override
    public void removeMapSelectionChangeListener(MapSelectionChangeListener listener) {
        selectionListeners.remove(listener);
    }

    @Override
    public void enableAutomaticClickProcessing(boolean enable) {
        automaticClickProcessing = enable;
    }

    // MapView

    @Override
    public Camera camera() {
        return this;
    }

    @Override
    public Config config() {
        return this;
    }

    @Override
    public Layers layers() {
        return this;
    }

    @Override
    public CustomPlot customPlot() {
        return this;
    }

    @Override
    public void addMapEventListener(MapEventListener listener) {
        eventListeners.add(listener);
    }

    @Override
    public void removeMapEventListener(MapEventListener listener) {
        eventListeners.remove(listener);
    }

    // Camera

    @Override
    public void centerMapOnProperty(int propertyId) {
        // Only the focus moves: the selection stays, no redraw is posted, and an unknown property
        // or one with no centroid changes nothing.
        PropertyInfo info = coreApi.properties().getInfo(propertyId);
        if (info != null && info.getCentroid() != null) {
            focusZone = new MercatorZone(propertyId, -1, -1, info.getCentroid().getX(), info.getCentroid().getY());
        }
    }

    @Override
    public void setCameraFollowUser(boolean follow) {
        cameraFollowUser = follow;
    }

    @Override
    public boolean isCameraFollowUser() {
        return cameraFollowUser;
    }

    /**
     * Example: a focus stored with property 5, building -1 and floor -1, while building 7 and
     * floor 2 of property 5 are selected, comes back as 5, 7, 2 with the stored x and y.
     */
    @Override
    public MercatorZone getMapFocusZone() {
        // The camera is over the floor shown.
        return focusZone == null ? null : new MercatorZone(propertyId, buildingId, floorId, focusZone.getX(), focusZone.getY());
    }

    @Override
    public void onUpdateMapEvent(UpdateMapEvent event) {
        // A camera update with a new position stops following the user; an update without one
        // changes nothing.
        if (event.getNewMapPos() != null) {
            cameraFollowUser = false;
            focusZone = event.getNewMapPos();
        }
    }

    // Config

    @Override
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    @Override
    public String getLanguageCode() {
        return languageCode;
    }

    @Override
    public void setMapStyle(int mapStyle) {
        this.mapStyle = mapStyle;
        // Posted so the renderer is touched only on the main thread, whatever thread sets the
        // style.
        mainHandler.post(this::redraw);
    }

    @Override
    public int getMapStyle() {
        return mapStyle;
    }

    @Override
    public void setMapPerspective(int mapPerspective) {
        this.mapPerspective = mapPerspective;
        // Posted to the main thread for the same reason as for the style.
        mainHandler.post(this::redraw);
    }

    @Override
    public int getMapPerspective() {
        return mapPerspective;
    }

    // Layers

    @Override
    public BuildingLayers getBuildingLayers(int buildingId) {
        BuildingInfo building = coreApi.buildings().getBuildingInfo(buildingId);
        // A new layers object each call, or null for an unknown building.
        return building == null ? null : new BuildingLayers(building);
    }

    @Override
    public List<MapOverlayItem> getMapOverlayItems(int propertyId) {
        List<MapOverlayItem> items = new ArrayList<>();
        // Overlays are read only from a CalvitiaCoreApi core, and any other core gives an empty
        // list; each overlay spot and its tooltip become one item tagged with the spot's building.
        if (coreApi instanceof CalvitiaCoreApi) {
            ((CalvitiaCoreApi) coreApi).properties().getMapOverlays(propertyId).forEach((spot, tooltip) ->
                    items.add(new MapOverlayItem(propertyId, spot.getBuildingId(), spot, tooltip)));
        }
        return items;
    }

    // CustomPlot

    @Override
    public void setMapPin(MercatorZone zone) {
        mapPin = zone;
    }

    @Override
    public MercatorZone getMapPin() {
        return mapPin;
    }

    @Override
    public void setTagPins(List<MercatorZone> zones) {
        // Copied, so later changes to the caller's list don't change the pins kept here.
        tagPins = new ArrayList<>(zones);
    }

    @Override
    public List<MercatorZone> getTagPins() {
        return tagPins;
    }

    // Wayfinding

    @Override
    public void switchRoute(Route route) {
        shownRoute = route;
        // Shows the route's first segment; a null route or one with no segments leaves no segment,
        // and the floor is not switched here.
        shownSegment = route == null || route.getSegments().isEmpty() ? null : route.getSegments().get(0);
    }

    @Override
    public void switchRouteSegment(RouteSegment segment) {
        shownSegment = segment;
        // Only a segment with a building id above 0 moves the floor; the switch is posted, and it
        // changes nothing when that building is not in the shown property.
        if (segment != null && segment.getBuildingId() > 0) {
            mainHandler.post(() -> switchFloor(segment.getBuildingId(), segment.getFloorId()));
        }
    }

    @Override
    public Route getShownRoute() {
        return shownRoute;
    }

    @Override
    public RouteSegment getShownRouteSegment() {
        return shownSegment;
    }

    @Override
    public void clearAllRoutes() {
        shownRoute = null;
        shownSegment = null;
    }

    @Override
    public void clearPropertyRoutes(int propertyId) {
        // Clears only when the shown route belongs to this property.
        if (shownRoute != null && shownRoute.getPropertyId() == propertyId) {
            clearAllRoutes();
        }
    }

    @Override
    public void clearBuildingRoutes(int buildingId) {
        // Matches on the shown segment's building, but clears the whole route.
        if (shownSegment != null && shownSegment.getBuildingId() == buildingId) {
            clearAllRoutes();
        }
    }

    // CalvitiaMapManager

    @Override
    public void startFollowingUser() {
        cameraFollowUser = true;
    }

    @Override
    public void stopFollowingUser() {
        cameraFollowUser = false;
    }

    /** The core's selected property is the one the map shows. */
    private void tellCoreSelectedProperty() {
        // Only a CalvitiaCoreApi core is told; other cores are not.
        if (coreApi instanceof CalvitiaCoreApi) {
            ((CalvitiaCoreApi) coreApi).properties().setSelectedProperty(propertyId);
        }
    }

    /** Tells the renderer what is selected; on the main thread. */
    private void redraw() {
        // Before initialize or after onDestroy there is no renderer, so nothing is drawn.
        if (renderer == null) {
            return;
        }
        // Ids of 0 or less and unknown ids both give null here, so the renderer gets null for each
        // level that is missing.
        BuildingInfo building = buildingId > 0 ? coreApi.buildings().getBuildingInfo(buildingId) : null;
        FloorInfo floor = building == null ? null : building.getFloorInfo(floorId);
        PropertyInfo property = propertyId > 0 ? coreApi.properties().getInfo(propertyId) : null;
        renderer.show(property == null ? null : property.getLongName(),
                building == null ? null : building.getLongName(),
                floor == null ? null : floor.getLongName(),
                selectedEntity == null ? null : selectedEntity.getName(),
                mapStyle == 2);
    }
}
