/* Stands in for the maker's native positioning core (not available): holds the walk graphs of the downloaded
   properties and the device's position (reported to CalvitiaPositioning through its bridge callback), and does
   the routing and assisted positioning that the core API asks of it. */
package com.calvitia.corepositioning.engine;

import com.calvitia.corepositioning.cppObjects.bridge_interfaces.PositioningCallback;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.IntFunction;

public class PositioningCore {
    /** Routing, navigation and position handling run one after another on this thread. */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<Integer, WalkGraph> graphs = new ConcurrentHashMap<>();
    private final PositioningCallback positioning;
    private final IntFunction<PropertyInfo> properties;
    private final IntFunction<File> packages;
    private final RoutingEngine routing = new RoutingEngine(this);
    private final AssistedPositioning assistedPositioning = new AssistedPositioning(this);
    private volatile Position position;

    /**
     * @param positioning the receiver of the positions the core reports
     * @param properties  a property of the catalogue by id, or null
     * @param packages    the file of a property's downloaded data package by id (read when first needed)
     */
    public PositioningCore(PositioningCallback positioning, IntFunction<PropertyInfo> properties, IntFunction<File> packages) {
        this.positioning = positioning;
        this.properties = properties;
        this.packages = packages;
    }

    /** Drops what was read of a property's package, after the package changed. */
    public void forget(int propertyId) {
        graphs.remove(propertyId);
    }

    public CoreApi.Routing routing() {
        return routing;
    }

    public AssistedPositioning assistedPositioning() {
        return assistedPositioning;
    }

    /** The property's walk graph, or null when its package is not downloaded. */
    WalkGraph graph(int propertyId) {
        return graphs.computeIfAbsent(propertyId, id -> {
            PropertyInfo property = properties.apply(id);
            File file = packages.apply(id);
            if (property == null || file == null || !file.exists()) return null;
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                return new WalkGraph(property, JsonParser.parseReader(reader).getAsJsonObject());
            } catch (IOException | RuntimeException unreadable) {
                return null;
            }
        });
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
