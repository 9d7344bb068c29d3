package com.calvitia.map;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.map.map_overlay.MapOverlayItem;
import com.calvitia.map.models.layers.BuildingLayers;
import com.calvitia.map.models.selection.SelectedLocation;
import com.calvitia.map.position.UpdateMapEvent;
import com.calvitia.map.views.MapParams;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.SdkError;
import com.calvitia.positioning.SdkStatusUpdate;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteSegment;

import java.util.List;
import java.util.function.Consumer;

/**
 * The map API: what is selected and shown on the map (property, building, floor, entity), the
 * camera, the routes and pins shown, and map events. Built on the {@link CoreApi}.
 */
public interface MapApi {

    CoreApi getCoreApi();

    Lifecycle lifecycle();

    Setup setup();

    Data data();

    MapView mapView();

    Wayfinding wayfinding();

    CalvitiaMapManager getCalvitiaMapManager();

    interface Lifecycle {
        void onResume();

        void onPause();

        void onDestroy();
    }

    interface Setup {
        void initialize(MapParams params, MapInitCallback callback);

        boolean isInitialized();
    }

    interface MapInitCallback {
        void onStatusUpdate(SdkStatusUpdate statusUpdate);

        void onFailure(SdkError error);

        void onCoreInitiated();

        void onSuccess();
    }

    /**
     * Selection of what the map shows. Callbacks arrive on the main thread.
     */
    interface Data {
        void selectPropertyAndDrawIfNeeded(int propertyId, PlotListener plotListener);

        void selectBuildingAndDrawIfNeeded(int buildingId, PlotListener plotListener);

        void selectEntity(Entity entity, Consumer<Boolean> callback);

        /** @return false when the building has no such floor */
        boolean switchFloor(int buildingId, int floorId);

        void setSelectedBuilding(int buildingId, Consumer<BuildingInfo> callback);

        void removePropertyFromMap(int propertyId);

        int getSelectedPropertyId();

        SelectedLocation getSelectedLocation();

        void addMapSelectionChangeListener(MapSelectionChangeListener listener);

        void removeMapSelectionChangeListener(MapSelectionChangeListener listener);

        void enableAutomaticClickProcessing(boolean enable);
    }

    interface MapView {
        Data data();

        Camera camera();

        Config config();

        Layers layers();

        CustomPlot customPlot();

        void addMapEventListener(MapEventListener listener);

        void removeMapEventListener(MapEventListener listener);
    }

    interface Camera {
        void centerMapOnProperty(int propertyId);

        void setCameraFollowUser(boolean follow);

        boolean isCameraFollowUser();

        /** The zone the camera is centred on, or null before anything is shown. */
        MercatorZone getMapFocusZone();

        void onUpdateMapEvent(UpdateMapEvent event);
    }

    interface Config {
        void setLanguageCode(String languageCode);

        String getLanguageCode();

        void setMapStyle(int mapStyle);

        int getMapStyle();

        void setMapPerspective(int mapPerspective);

        int getMapPerspective();
    }

    interface Layers {
        BuildingLayers getBuildingLayers(int buildingId);

        /** The property's map overlays, from its downloaded data; empty when it has none. */
        List<MapOverlayItem> getMapOverlayItems(int propertyId);
    }

    interface CustomPlot {
        /** Shows one pin at the zone; null removes it. */
        void setMapPin(MercatorZone zone);

        MercatorZone getMapPin();

        /** Shows the user's tag pins at these zones, replacing the ones shown; empty removes them. */
        void setTagPins(List<MercatorZone> zones);

        List<MercatorZone> getTagPins();
    }

    interface Wayfinding {
        void switchRoute(Route route);

        void switchRouteSegment(RouteSegment segment);

        Route getShownRoute();

        RouteSegment getShownRouteSegment();

        void clearAllRoutes();

        void clearPropertyRoutes(int propertyId);

        void clearBuildingRoutes(int buildingId);
    }

    interface CalvitiaMapManager {
        void startFollowingUser();

        void stopFollowingUser();
    }

    interface PlotListener {
        /** @param wasSuccessful whether the property's data is on the device */
        void onCached(boolean wasSuccessful);

        void onPlotted(boolean wasSuccessful);
    }

    class DefaultPlotListener implements PlotListener {
        @Override
        public void onCached(boolean wasSuccessful) {
        }

        @Override
        public void onPlotted(boolean wasSuccessful) {
        }
    }

    class DefaultPropertyPlotListener extends DefaultPlotListener {
    }

    interface MapEventListener {
        void onMapEvent(MapEvent event);
    }

    class MapEvent {
        /** A selected property has been plotted. */
        public static final int PROPERTY_PLOTTED = 20;

        private final int eventType;
        private final int propertyId;

        public MapEvent(int eventType, int propertyId) {
            this.eventType = eventType;
            this.propertyId = propertyId;
        }

        public int getEventType() {
            return eventType;
        }

        public int getPropertyId() {
            return propertyId;
        }
    }
}
