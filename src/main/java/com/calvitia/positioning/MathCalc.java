package com.calvitia.positioning;

import com.calvitia.corepositioning.cppObjects.swig.IMercator;
import com.calvitia.corepositioning.cppObjects.swig.IMercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.positioning.core.utils.calcs.MapCalc;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.FloorInfo;

/**
 * Distances between web-mercator points, in metres on the ground.
 */
public class MathCalc {
    /** Walking metres that one storey up or down counts as. */
    public static final double FLOOR_PENALTY_METERS = 30;
    /** Extra metres for a place in another building. */
    public static final double BUILDING_PENALTY_METERS = 100;

    /** Mercator metres grow with latitude; this scales them back to metres on the ground. */
    public static double distance(IMercator a, IMercator b) {
        double scale = Math.cos(Math.toRadians(MapCalc.toLatitude((a.getY() + b.getY()) / 2)));
        return Math.hypot(a.getX() - b.getX(), a.getY() - b.getY()) * scale;
    }

    /**
     * The distance, plus {@link #FLOOR_PENALTY_METERS} per storey between the two floors of one
     * building, or {@link #BUILDING_PENALTY_METERS} when the buildings differ.
     */
    public static double distanceWithFloorPenalty(CoreApi coreApi, Position position, IMercatorZone location) {
        double distance = distance(position, location);
        if (position.getBuildingId() != location.getBuildingId()) return distance + BUILDING_PENALTY_METERS;
        if (position.getFloorId() == location.getFloorId()) return distance;
        BuildingInfo building = coreApi.buildings().getBuildingInfo(location.getBuildingId());
        FloorInfo from = building != null ? building.getFloorInfo(position.getFloorId()) : null;
        FloorInfo to = building != null ? building.getFloorInfo(location.getFloorId()) : null;
        int storeys = from != null && to != null ? Math.abs(from.getLevel() - to.getLevel()) : 1;
        return distance + storeys * FLOOR_PENALTY_METERS;
    }

    /** {@link #distanceWithFloorPenalty} from the user's last known position, or null when there is none. */
    public static Number distanceWithFloorPenaltyFromUser(CoreApi coreApi, IMercatorZone location) {
        Position position = coreApi.locations().getLastKnownPosition();
        if (position == null || location == null) return null;
        return distanceWithFloorPenalty(coreApi, position, location);
    }
}
