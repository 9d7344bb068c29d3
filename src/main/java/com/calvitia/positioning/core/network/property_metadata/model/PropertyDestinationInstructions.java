/*
 * Gson fills this tree: for each building, a list of end messages keyed by entity. The lists start
 * empty, so absent keys give empty lists rather than null, while a missing endMsg stays null.
 * Finding one entity's message means scanning buildings, then their messages.
 */
package com.calvitia.positioning.core.network.property_metadata.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages a property shows when a route reaches a destination, per building.
 */
public class PropertyDestinationInstructions {
    private List<BuildingRoutingMessages> buildingRoutingMessages = new ArrayList<>();

    public List<BuildingRoutingMessages> getBuildingRoutingMessages() {
        return buildingRoutingMessages;
    }

    public static class BuildingRoutingMessages {
        private int buildingId;
        private List<EntityRoutingMessages> routingMessages = new ArrayList<>();

        public int getBuildingId() {
            return buildingId;
        }

        public List<EntityRoutingMessages> getRoutingMessages() {
            return routingMessages;
        }
    }

    public static class EntityRoutingMessages {
        private int entityId;
        private String endMsg;

        public int getEntityId() {
            return entityId;
        }

        /** What to tell the user on arrival. */
        public String getEndMsg() {
            return endMsg;
        }
    }
}
