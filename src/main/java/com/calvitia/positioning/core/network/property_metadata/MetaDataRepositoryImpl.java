/*
 * Serves destination messages and nearby landmark names, with every lookup run on the executor.
 * Messages come from a server copy fetched earlier, else from the downloaded package, else from a
 * fresh server request. A successful request is stored in fetched for later calls. Landmark names
 * are found by a linear scan of the package's entities on the zone's floor.
 */
package com.calvitia.positioning.core.network.property_metadata;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.positioning.MathCalc;
import com.calvitia.positioning.core.PropertyRepository;
import com.calvitia.positioning.core.models.internal.PropertyData;
import com.calvitia.positioning.core.network.WebApiClient;
import com.calvitia.positioning.core.network.property_metadata.model.PropertyDestinationInstructions;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.EntityZone;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.Consumer;

/**
 * Destination messages (from the content server, else from the property's downloaded package)
 * and landmark names (from the downloaded entities).
 */
public class MetaDataRepositoryImpl implements MetaDataRepository {
    private final PropertyRepository repository;
    private final WebApiClient webApiClient;
    private final ExecutorService executor;
    private final Map<Integer, PropertyDestinationInstructions> fetched = new ConcurrentHashMap<>();

    public MetaDataRepositoryImpl(PropertyRepository repository, WebApiClient webApiClient, ExecutorService executor) {
        this.repository = repository;
        this.webApiClient = webApiClient;
        this.executor = executor;
    }

    @Override
    public void loadPropertyDestinationInstructions(int propertyId, boolean useCache,
                                                    Consumer<Future<PropertyDestinationInstructions>> result) {
        // The consumer receives the Future at once, before any lookup runs. Failures surface from
        // Future.get as an ExecutionException.
        result.accept(executor.submit(() -> {
            // A server copy fetched earlier takes precedence over the package's copy.
            PropertyDestinationInstructions known = fetched.get(propertyId);
            if (known == null) {
                PropertyData data = repository.getData(propertyId);
                if (data != null) known = data.destinationInstructions;
            }
            // Without useCache the server is always asked. A known copy serves only as the
            // fallback when that request fails.
            if (useCache && known != null) return known;
            try {
                PropertyDestinationInstructions read = repository.getGson().fromJson(
                        webApiClient.get("properties/" + propertyId + "/destination-messages"),
                        PropertyDestinationInstructions.class);
                fetched.put(propertyId, read);
                return read;
            } catch (IOException e) {
                // Only IOException falls back. A JSON parse error still fails the Future even when
                // a known copy exists.
                if (known != null) return known;
                throw e;
            }
        }));
    }

    @Override
    public Future<String> fetchNearbyLandmarkName(EntityZone zone, String excludedName) {
        return executor.submit(() -> {
            PropertyData data = repository.getData(zone.getPropertyId());
            if (data == null) return "";
            MercatorZone at = zone.getLocation();
            // A zone without a location falls back to its entity's location. If that entity is not
            // in the package, the result is "".
            if (at == null) {
                Entity entity = data.entities.get(zone.getEntityId());
                if (entity == null) return "";
                at = entity.getLocation();
            }
            String nearest = "";
            double nearestDistance = Double.MAX_VALUE;
            for (Entity entity : data.entities.values()) {
                // Candidates must share the zone's building and floor and be another entity. They
                // also need a location and a non-empty name other than excludedName.
                if (entity.getBuildingId() != zone.getBuildingId() || entity.getFloorId() != zone.getFloorId()
                        || entity.getEntityId() == zone.getEntityId() || entity.getLocation() == null
                        || entity.getName().isEmpty() || entity.getName().equals(excludedName)) {
                    continue;
                }
                double distance = MathCalc.distance(at, entity.getLocation());
                // Because the comparison is strict, the first of equally near entities wins, in
                // the package's order.
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = entity.getName();
                }
            }
            return nearest;
        });
    }
}
