/* Stands in for the maker's native positioning core (not available): holds the walk graphs of the loaded
   properties and the device's position (reported to CalvitiaPositioning through its bridge callback), and does
   the routing and assisted positioning that the core API asks of it. */
package com.calvitia.corepositioning.engine;

import com.calvitia.corepositioning.cppObjects.bridge_interfaces.PositioningCallback;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PositioningCore {
    /** Routing, navigation and position handling run one after another on this thread. */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<Integer, WalkGraph> graphs = new ConcurrentHashMap<>();
    private final PositioningCallback positioning;
    private final RoutingEngine routing = new RoutingEngine(this);
    private final AssistedPositioning assistedPositioning = new AssistedPositioning(this);
    private volatile Position position;

    /** @param positioning the receiver of the positions the core reports */
    public PositioningCore(PositioningCallback positioning) {
        this.positioning = positioning;
    }

    /** Takes in a property's downloaded data package (its "graph" and "entities"). */
    public void loadProperty(PropertyInfo property, JsonObject dataPackage) {
        graphs.put(property.getPropertyId(), new WalkGraph(property, dataPackage));
    }

    public CoreApi.Routing routing() {
        return routing;
    }

    public AssistedPositioning assistedPositioning() {
        return assistedPositioning;
    }

    WalkGraph graph(int propertyId) {
        return graphs.get(propertyId);
    }

    /** Whether a property's data is loaded. */
    public boolean hasProperties() {
        return !graphs.isEmpty();
    }

    /** The device's position: the one set last, or null. */
    public Position getPosition() {
        return position;
    }

    /** The device is at this spot now: the positioning bridge and the navigation hear of it. */
    void report(MercatorZone spot) {
        Position now = new Position(spot.getPropertyId(), spot.getBuildingId(), spot.getFloorId(), spot.getX(), spot.getY(), spot.getZ());
        position = now;
        positioning.onPositionChange(now);
        executor.execute(() -> routing.onPosition(now));
    }
}
