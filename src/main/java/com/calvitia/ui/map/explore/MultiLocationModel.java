/*
 * Holds the data for one location row: names and the zone set once while building the list, an
 * optional distance, and a landmark name that arrives later from a worker thread. The landmark is
 * LiveData so a bound row view can update when it lands.
 */
package com.calvitia.ui.map.explore;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.calvitia.positioning.coreObjects.EntityZone;

public class MultiLocationModel {
    private String searchEntityName;
    private String buildingName;
    private String floorName;
    /**
     * Final and created once per model, so observers of a row keep following the same object
     * across every set call.
     */
    private final MutableLiveData<String> nearByLandmarkName = new MutableLiveData<>();

    // result of the distance calculation from the user's current location
    private Float distanceFromUser = null;
    private EntityZone entityZone;

    public String getSearchEntityName() {
        return searchEntityName;
    }

    public void setSearchEntityName(String searchEntityName) {
        this.searchEntityName = searchEntityName;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public MutableLiveData<String> getNearByLandmarkName() {
        return nearByLandmarkName;
    }

    /**
     * Can be called from any thread; the value reaches observers later on the main thread, not
     * during this call, so reading getValue right after may still give the old value.
     */
    public void setNearByLandmarkName(String nearByLandmarkName) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> this.nearByLandmarkName.postValue(nearByLandmarkName));
    }

    /**
     * Null until setDistanceFromUser is called; the setter takes a primitive float, so it cannot
     * reset the distance to null.
     */
    public Float getDistanceFromUser() {
        return distanceFromUser;
    }

    public void setDistanceFromUser(float distanceFromUser) {
        this.distanceFromUser = distanceFromUser;
    }

    public void setEntityZone(EntityZone entityZone) {
        this.entityZone = entityZone;
    }

    public EntityZone getEntityZone() {
        return entityZone;
    }

    @Override
    public String toString() {
        // The landmark part shows the LiveData's current value, which is null until a posted value
        // has been delivered.
        return "MultiLocationModel{" +
                "searchEntityName='" + searchEntityName + '\'' +
                ", buildingName='" + buildingName + '\'' +
                ", floorName='" + floorName + '\'' +
                ", nearByLandmarkName='" + nearByLandmarkName.getValue() + '\'' +
                ", distanceFromUserFuture='" + distanceFromUser + '\'' +
                ", entityZone=" + entityZone +
                '}';
    }
}
