/*
 * Abstract base for the UI view models. It takes a MapUiApi, derives the MapApi and CoreApi from
 * it, exposes an error event stream and wraps the ModeManager singleton for indoor and outdoor
 * mode. Property selection runs on a lazily created single-thread executor, which onCleared shuts
 * down. Going outdoor removes the selected property at once and resets mode, itinerary preferences
 * and itinerary data shortly after.
 */
package com.calvitia.ui.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.calvitia.map.MapApi;
import com.calvitia.map.models.selection.SelectedLocation;
import com.calvitia.positioning.ConsumableEvents;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApi;
import com.calvitia.ui.data.local.db.repositories.search.SearchRepository;
import com.calvitia.ui.managers.ModeManager;
import com.calvitia.ui.managers.PreferenceManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseViewModel extends AndroidViewModel {

    protected MapApi mapApi;
    protected MapUiApi mapUiApi;
    protected CoreApi coreApi;

    private ExecutorService mExecutorService;

    /**
     * mapUiApi must be non-null and must return a MapApi, since both are dereferenced while
     * deriving coreApi.
     */
    public BaseViewModel(@NonNull Application application, MapUiApi mapUiApi) {
        super(application);

        this.mapUiApi = mapUiApi;
        this.mapApi = mapUiApi.getMapApi();
        this.coreApi = this.mapApi.getCoreApi();
    }

    @Override
    public void onCleared() {
        // shutdownNow interrupts a running selection; setting the field to null lets
        // getExecutorService create a fresh executor if selectProperty is called afterwards.
        if (mExecutorService != null && !mExecutorService.isShutdown())
            mExecutorService.shutdownNow();
        mExecutorService = null;
        super.onCleared();
    }

    protected final MutableLiveData<ConsumableEvents.Event<String>> errorEventLiveData = new MutableLiveData<>();

    @SuppressWarnings({"unused"})
    public LiveData<ConsumableEvents.Event<String>> getErrorEventLiveData() {
        return errorEventLiveData;
    }

    /**
     * Mark a property in the {@link MapApi} as
     * selected.
     *
     * @param propertyId to select.
     */
    public void selectProperty(int propertyId, @Nullable MapApi.PlotListener plotListener) {
        Logger.dStacktrace("selectProperty: Stack trace");
        // The single background thread runs selections one at a time, in call order.
        getExecutorService().execute(() -> {

            MapApi api = this.getMapApi();
            // When no MapApi is available nothing happens, and plotListener is never called.
            if (api == null) return;

            // Each callback runs the default listener behaviour first, then passes the same flag
            // to plotListener, failures included; both successes center the camera, and only a
            // successful cache switches to indoor mode.
            api.data().selectPropertyAndDrawIfNeeded(propertyId, new MapApi.DefaultPropertyPlotListener() {
                @Override
                public void onCached(boolean wasSuccessful) {
                    super.onCached(wasSuccessful);
                    if (wasSuccessful) {
                        api.mapView().camera().centerMapOnProperty(propertyId);
                        ModeManager.getInstance().goIndoor();
                    }

                    if (plotListener != null) {
                        plotListener.onCached(wasSuccessful);
                    }
                }

                @Override
                public void onPlotted(boolean wasSuccessful) {
                    super.onPlotted(wasSuccessful);
                    if (wasSuccessful) {
                        api.mapView().camera().centerMapOnProperty(propertyId);
                    }

                    if (plotListener != null) {
                        plotListener.onPlotted(wasSuccessful);
                    }
                }
            });
        });
    }

    protected Context getContext() {
        return this.getApplication().getApplicationContext();
    }

    public void goOutdoorMode() {
        // new Handler() binds to the calling thread's looper, so this must be called on a looper
        // thread; the mode switch and resets run 300 ms later, after the property removal below,
        // which happens immediately.
        new Handler().postDelayed(() -> {
            ModeManager.getInstance().goOutdoor();
            PreferenceManager.getInstance(getApplication().getApplicationContext()).clearItineraryPreferences();
            // reset itinerary data
            mapUiApi.itinerary().reset();
        }, 300);

        MapApi api = this.getMapApi();
        // The delayed reset above is already scheduled and still runs when this returns early.
        if (api == null) return;

        // remove the selected property from the map
        final SelectedLocation selectedLocation =  api.data().getSelectedLocation();

        // Requires a selected location, since a null from getSelectedLocation would throw here.
        api.data().removePropertyFromMap(selectedLocation.getPropertyId());
    }

    public void goIndoorMode() {
        ModeManager.getInstance().goIndoor();
    }

    /**
     * ModeManager is a singleton, so every view model observes the same mode.
     */
    public LiveData<Boolean> getIsInside() {
        return ModeManager.getInstance().isInsideMode();
    }

    public boolean isInsideAProperty(){
        return ModeManager.getInstance().isInside();
    }

    public SearchRepository getSearchRepository(){
        // Requires the MapUiApi passed in to be a CalvitiaMapUiApi, otherwise the cast throws
        // ClassCastException.
        return ((CalvitiaMapUiApi) mapUiApi).getSearchRepository();
    }

    public CoreApi getCoreApi(){
        return coreApi;
    }

    public MapApi getMapApi() {
        return mapApi;
    }

    public MapUiApi getMapUiApi() {
        return mapUiApi;
    }

    /**
     * Created on first use, and created again after onCleared has shut the previous one down.
     */
    private ExecutorService getExecutorService(){
        if (mExecutorService == null || mExecutorService.isShutdown())
            mExecutorService = Executors.newSingleThreadExecutor();
        return mExecutorService;
    }
}
