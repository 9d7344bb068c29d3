/* Stands in for the native positioning core's assisted positioning (the maker's native library is not available):
   the device reports a position only when the user sets one here. */
package com.calvitia.corepositioning.engine;

import com.calvitia.corepositioning.cppObjects.swig.AssistPosInputType;
import com.calvitia.corepositioning.cppObjects.swig.EntityZoneDistance;
import com.calvitia.corepositioning.cppObjects.swig.EntityZoneDistanceVector;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.corepositioning.cppObjects.swig.SelectNearbyEntityList;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.RouteOptions;

import java.util.Collections;
import java.util.Comparator;

public class AssistedPositioning implements CalvitiaCoreApi.AssistedPositioning {
    private final PositioningCore core;

    AssistedPositioning(PositioningCore core) {
        this.core = core;
    }

    /** The building's entities by walking distance from the set position, nearest first; null when no position is set. */
    @Override
    public SelectNearbyEntityList getSelectNearbyEntityList(int buildingId) {
        Position here = core.getPosition();
        WalkGraph graph = here == null ? null : core.graph(here.getPropertyId());
        WalkGraph.Node from = graph == null ? null : graph.nearest(here, RoutingEngine.SNAP_METRES);
        if (from == null) return null;
        WalkGraph.Search search = graph.new Search(Collections.singletonList(from), new RouteOptions());
        EntityZoneDistanceVector nearby = new EntityZoneDistanceVector();
        for (WalkGraph.Place place : graph.places.values()) {
            if (place.location.getBuildingId() == buildingId && search.metres.containsKey(place.node)) {
                nearby.add(new EntityZoneDistance(place.location, place.entityId, search.metres.get(place.node)));
            }
        }
        nearby.sort(Comparator.comparingDouble(EntityZoneDistance::getDistance));
        return new SelectNearbyEntityList(nearby);
    }

    /** The user is at this entity. */
    @Override
    public void setAssistPosSelectedNearbyEntity(EntityZone entityZone) {
        MercatorZone spot = entityZone.getLocation();
        WalkGraph graph = core.graph(entityZone.getPropertyId());
        if (spot == null && graph != null && graph.places.containsKey(entityZone.getEntityId())) {
            spot = graph.places.get(entityZone.getEntityId()).location;
        }
        if (spot != null) core.report(spot);
    }

    /** The user is at this spot. */
    @Override
    public void setAssistPosSelectedCurrentLocation(AssistPosInputType inputType, MercatorZone location) {
        core.report(location);
    }
}
