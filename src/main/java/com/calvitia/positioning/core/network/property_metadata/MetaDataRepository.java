package com.calvitia.positioning.core.network.property_metadata;

import com.calvitia.positioning.core.network.property_metadata.model.PropertyDestinationInstructions;
import com.calvitia.positioning.coreObjects.EntityZone;

import java.util.concurrent.Future;
import java.util.function.Consumer;

/**
 * Property metadata beyond the map data: destination messages and landmark names.
 */
public interface MetaDataRepository {
    /**
     * Hands over (at once) the pending destination messages of a property.
     *
     * @param useCache whether a copy loaded before may be used
     */
    void loadPropertyDestinationInstructions(int propertyId, boolean useCache, Consumer<Future<PropertyDestinationInstructions>> result);

    /** The name of the nearest named place on the zone's floor other than excludedName, "" when there is none. */
    Future<String> fetchNearbyLandmarkName(EntityZone zone, String excludedName);
}
