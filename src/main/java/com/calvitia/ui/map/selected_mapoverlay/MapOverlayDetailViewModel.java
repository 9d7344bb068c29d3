/*
 * Loads what the detail panel shows for one map overlay item and exposes each piece as LiveData.
 * init runs its work on a single background thread: it posts the tooltip and zone as they are,
 * looks up the building name in the property info, and asks routing for a distance estimate. Every
 * value is sent with postValue because it is produced off the main thread. The executor is created
 * on first use and shut down in onCleared.
 */
package com.calvitia.ui.map.selected_mapoverlay;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.map.map_overlay.MapOverlayItem;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.coreObjects.RouteOptions;
import com.calvitia.ui.utils.common.Settings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MapOverlayDetailViewModel extends AndroidViewModel
{
    private final MutableLiveData<String> titleLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> distanceLiveData = new MutableLiveData<>();
    /**
     * Starts as null, which the fragment treats as no building and hides the subtitle.
     */
    private final MutableLiveData<String> buildingNameLiveData = new MutableLiveData<>(null);
    private final MutableLiveData<String> relativeTimeSpanStringLiveData = new MutableLiveData<>();
    private final MutableLiveData<MercatorZone> mercatorZoneLiveData = new MutableLiveData<>();
    protected final CoreApi coreApi;
    /**
     * A single thread runs queued init tasks one after another in submission order.
     */
    private ExecutorService mExecutorService;
    private final Context mContext;

    public MapOverlayDetailViewModel(@NonNull Application application, CoreApi coreApi)
    {
        super(application);
        mContext = application.getApplicationContext();
        this.coreApi = coreApi;
    }

    /**
     * A factory is needed because the constructor takes a CoreApi besides the Application. It
     * builds the model only when the requested class is MapOverlayDetailViewModel or one of its
     * supertypes; any other class throws.
     */
    public static ViewModelProvider.Factory createProvider(Application application, CoreApi coreApi)
    {
        return new ViewModelProvider.Factory()
        {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass)
            {
                if (modelClass.isAssignableFrom(MapOverlayDetailViewModel.class))
                {
                    //noinspection unchecked
                    return (T) new MapOverlayDetailViewModel(application, coreApi);
                }

                throw new IllegalArgumentException("Cannot create model for "+modelClass.getName());
            }
        };
    }

    public void init(MapOverlayItem mapOverlayItem)
    {
        // A null item queues nothing, so every LiveData keeps its initial value.
        if (mapOverlayItem == null) {
            return;
        }

        getExecutorService().execute(() ->
        {
            titleLiveData.postValue(mapOverlayItem.getTooltip());
            mercatorZoneLiveData.postValue(mapOverlayItem.getMercatorZone());
            processAndPostBuildingName(mapOverlayItem.getPropertyId(), mapOverlayItem.getBuildingId());
            processAndPostDistance(mapOverlayItem.getMercatorZone());
        });
    }

    /**
     * Prefers the building's long name and uses the short name only when the long name is null. A
     * missing property or building posts null instead.
     */
    private void processAndPostBuildingName(int propertyId, int buildingId)
    {
        PropertyInfo propertyInfo = coreApi.properties().getInfo(propertyId);

        if (propertyInfo !=  null)
        {
            BuildingInfo buildingInfo = propertyInfo.getBuildingInfos().get(buildingId);

            if (buildingInfo != null)
            {
                String buildingName = buildingInfo.getLongName()!=null ? buildingInfo.getLongName() : buildingInfo.getShortName();
                buildingNameLiveData.postValue(buildingName);
                return;
            }
        }

        buildingNameLiveData.postValue(null);
    }

    private void processAndPostDistance(MercatorZone mercatorZone)
    {
        coreApi.routing().getDistanceTimeEstimate(mercatorZone, new RouteOptions(true, false), distanceTimeEstimate ->
        {
            // A null estimate becomes -1. The float -1.0f widens exactly to the double -1.0, so
            // the equality test below still matches.
            double totalDist = distanceTimeEstimate != null ? distanceTimeEstimate.getDistanceMeters() : -1.0f;

            // fall back to the direct distance from the last known position
            if (totalDist == -1.0f)
            {
                Position userPosition = coreApi.locations().getLastKnownPosition();
                if (mercatorZone != null && userPosition != null)
                {
                    totalDist = coreApi.utilities().getDistance(mercatorZone, userPosition);
                }
            }

            // Only positive distances are posted. For example, with no route estimate and no last
            // known position, totalDist stays -1, nothing is posted, and the distance text keeps
            // its earlier state.
            if (totalDist > 0)
            {
                String distance = Settings.DistanceUnits.getDistanceString(mContext, totalDist);
                distanceLiveData.postValue(distance);
            }
        });
    }

    public LiveData<String> getTitleLiveData()
    {
        return titleLiveData;
    }

    public LiveData<String> getDistanceLiveData()
    {
        return distanceLiveData;
    }

    public LiveData<String> getBuildingNameLiveData()
    {
        return buildingNameLiveData;
    }

    public LiveData<String> getRelativeTimeSpanStringLiveData()
    {
        return relativeTimeSpanStringLiveData;
    }

    public LiveData<MercatorZone> getMercatorZoneLiveData()
    {
        return mercatorZoneLiveData;
    }

    @Override
    protected void onCleared()
    {
        // Ends the worker thread once the screen is gone for good.
        if (mExecutorService != null)
        {
            mExecutorService.shutdown();
        }
    }

    private ExecutorService getExecutorService()
    {
        // Makes a fresh executor if the previous one was shut down, so init after onCleared would
        // still get a working thread.
        if (mExecutorService == null || mExecutorService.isShutdown())
        {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        return mExecutorService;
    }
}
