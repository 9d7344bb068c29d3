package com.calvitia.positioning.cppObjects.modules.positioning;

import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.positioning.core.network.WebApiClient;
import com.calvitia.positioning.core.utils.Logger;
import com.google.gson.JsonObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the user's positions to the content server, one after another off the calling thread.
 */
public class PostUserPosition {
    static final String PATH = "positions";
    private final WebApiClient webApiClient;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public PostUserPosition(WebApiClient webApiClient) {
        this.webApiClient = webApiClient;
    }

    public void post(Position position) {
        JsonObject json = new JsonObject();
        json.addProperty("propertyId", position.getPropertyId());
        json.addProperty("buildingId", position.getBuildingId());
        json.addProperty("floorId", position.getFloorId());
        json.addProperty("x", position.getX());
        json.addProperty("y", position.getY());
        json.addProperty("z", position.getZ());
        json.addProperty("time", System.currentTimeMillis());
        executor.execute(() -> {
            try {
                webApiClient.postJson(PATH, json.toString());
            } catch (Exception e) {
                Logger.wtf(e, "post: ");
            }
        });
    }
}
