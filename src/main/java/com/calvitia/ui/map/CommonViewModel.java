/*
 * Runs the map screen's startup sequence. It polls the core SDK for the property list, then picks
 * between opening a property (indoor home) and the outside view, and reports progress text and the
 * outcome through LiveData. setupPropertyList starts the flow, and retrievePropertyInfos polls on
 * a single-thread scheduler. With a non-empty list, a stored selected property is used if one
 * exists; otherwise a location estimate picks a property whose bounds contain the user. Each of
 * those branches ends in processInitializationToIndoorHome or processInitializationToOutsideHome,
 * which post success and set the ModeManager mode. The constructor registers a network callback,
 * and onCleared unregisters it and stops both executors.
 */
package com.calvitia.ui.map;

import android.app.Application;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.calvitia.corepositioning.cppObjects.swig.IZone;
import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.map.MapApi;
import com.calvitia.map.views.CalvitiaMapBounds;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.MathCalc;
import com.calvitia.positioning.SdkError;
import com.calvitia.positioning.SdkPermissionsWrapper;
import com.calvitia.positioning.core.utils.LogTime;
import com.calvitia.positioning.core.utils.calcs.MapCalc;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.R;
import com.calvitia.ui.base.BaseViewModel;
import com.calvitia.ui.managers.ModeManager;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public abstract class CommonViewModel extends BaseViewModel {


    private int retryCounter = 0;

    /**
     * Becomes true only after a non-empty list arrives, and false again on failure, so a later
     * setupPropertyList call can retry.
     */
    private final AtomicBoolean isPropertyListInit = new AtomicBoolean(false);
    /**
     * Guards the time between starting a fetch and receiving its result. It is cleared on both the
     * success and the failure paths.
     */
    private final AtomicBoolean isPropertyListInitInProgress = new AtomicBoolean(false);

    /**
     * Written with postValue from executor, scheduler and SDK callback threads, so observers
     * receive only the latest text when several posts land before the main thread runs.
     */
    final MutableLiveData<String> sdkStartupProgressMessage = new MutableLiveData<>();

    /**
     * Carries the single startup outcome to the UI: success for both the indoor and outside paths,
     * an error with a message otherwise, or a message built from an SDK error code.
     */
    private final MutableLiveData<PropertyListInitResult> propertyListInitLiveData = new MutableLiveData<>();

    /**
     * Holds a View visibility constant rather than a percentage; the failure path of
     * setupPropertyList posts View.GONE here.
     */
    private final MutableLiveData<Integer> mainScreenLoadingProgressLiveData = new MutableLiveData<>();

    /**
     * True = connected, False = not connected
     */
    final MutableLiveData<Boolean> connectionLiveData = new MutableLiveData<>();
    /**
     * Posts with postValue because ConnectivityManager delivers these callbacks off the main
     * thread. Until the first callback arrives, connectionLiveData has no value.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            CommonViewModel.this.connectionLiveData.postValue(true);
        }

        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            CommonViewModel.this.connectionLiveData.postValue(false);
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
        }
    };

    private final CoreApi coreApi;
    private final MapApi mapApi;


    /**
     * Holds the running poll task so that both the task itself and the getInfos response can
     * cancel it. It is overwritten on each call to retrievePropertyInfos.
     */
    private ScheduledFuture<?> scheduledFuture;
    private ExecutorService mExecutorService;
    private ScheduledExecutorService mScheduledExecutorService;

    /**
     * Registers the network callback immediately, so connection state starts tracking as soon as
     * the view model exists.
     */
    protected CommonViewModel(@NonNull Application application, @NonNull MapUiApi mapUiApi) {
        super(application, mapUiApi);
        coreApi = getCoreApi();
        mapApi = getMapApi();

        // Multiple transport types are combined as alternatives, so the request matches an
        // internet-capable network over either Wi-Fi or cellular.
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();

        ConnectivityManager cm = getContext().getSystemService(ConnectivityManager.class);
        // Must be paired with the unregisterNetworkCallback call in onCleared, or the callback
        // would keep a reference to this view model after it is cleared.
        cm.requestNetwork(request, networkCallback);
    }

    @Override
    public void onCleared() {
        // Cancelling with interruption stops a poll tick that is mid-run. Shutting the executors
        // down afterwards drops any queued work.
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }

        if (mScheduledExecutorService != null && !mScheduledExecutorService.isShutdown()) {
            mScheduledExecutorService.shutdownNow();
        }
        // Nulling the executor fields makes the lazy getters create fresh executors if this
        // instance is ever used again.
        mScheduledExecutorService = null;

        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            mExecutorService.shutdownNow();
        }
        mExecutorService = null;

        ConnectivityManager cm = getContext().getSystemService((ConnectivityManager.class));
        cm.unregisterNetworkCallback(networkCallback);

        super.onCleared();
    }

    /**
     * Try to obtain property list from core SDK.
     *
     */
    private void retrievePropertyInfos(final Consumer<Map<Integer, PropertyInfo>> listener) {
        // Polls once per second, starting immediately. Every tick issues a new getInfos request,
        // and the first response cancels the polling. After 10 ticks (about 10 s) a congestion
        // message is shown. After 20 ticks the listener receives null, which signals failure, and
        // the polling stops. Only the first of these outcomes reaches the listener.
        AtomicInteger counter = new AtomicInteger();
        AtomicBoolean isAnswered = new AtomicBoolean(false);
        scheduledFuture = getScheduledExecutorService().scheduleAtFixedRate(() -> {
            counter.getAndIncrement();
            // For example, tick 11 runs at about t = 10 s and posts the congestion text on each
            // tick through tick 20. Tick 21 runs at about t = 20 s and reports failure without
            // sending a request.
            if(counter.get() > 20){
                if (isAnswered.compareAndSet(false, true)) {
                    // Reaching tick 21 means scheduleAtFixedRate has long since returned, so
                    // scheduledFuture is set here. Passing false is enough because the task
                    // returns right after.
                    scheduledFuture.cancel(false);
                    listener.accept(null);
                }
                return;
            }
            if(counter.get() > 10){
                sdkStartupProgressMessage.postValue(getContext().getString(R.string.network_congestion));
            }
            coreApi.properties().getInfos((properties) -> {
                if (!isAnswered.compareAndSet(false, true)) {
                    return;
                }
                // With a zero initial delay, the first tick and even its response can run before
                // scheduleAtFixedRate returns and assigns scheduledFuture, so the field may still
                // be null here.
                if(scheduledFuture!= null) {
                    scheduledFuture.cancel(true);
                }
                listener.accept(properties);
            });
        }, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * Setup Property list.
     * Retrieve property infos from sdk and render map and indoor home depending on availability of properties.
     */
    public void setupPropertyList() {

        // Returns early once the list is set up, or while a fetch is already running, so repeated
        // calls do not start a second polling loop.
        if (isPropertyListInit.get()) {
            return;
        }
        if (isPropertyListInitInProgress.get()) {
            return;
        }
        isPropertyListInitInProgress.set(true);

        LogTime.Ref ref = LogTime.getInstance().start("setupPropertyList");
        retrievePropertyInfos(properties -> {
            // A null map (timeout after 20 ticks) and an empty map are both handled as failure.
            if (properties != null && !properties.isEmpty()) {
                ref.end();

                // The init flag keeps a later call from starting setup again.
                isPropertyListInit.set(true);
                isPropertyListInitInProgress.set(false);

                sdkStartupProgressMessage.postValue(getApplication().getResources().getString(R.string.fetching_properties_complete));

                // First check if there's already a selected property
                int preSelectedPropertyId = mapApi.data().getSelectedPropertyId();
                // A stored id of 0 or below is treated as no selection.
                if (preSelectedPropertyId > 0) {
                    // Use the selected property, skip location-based detection
                    processSetupPropertyListWithProperty(preSelectedPropertyId, ref);
                } else {
                    // No selection, check user location to find nearest property
                    processSetupPropertyListByLocation(properties, ref);
                }

            } else {
                // isConnected reports true while the connection state is still unknown, so the
                // generic init error is chosen unless the network callback has reported a loss.
                String message = isConnected() ? getApplication().getString(R.string.err_calvitia_init)
                        : getApplication().getString(R.string.err_no_connection_try_again);
                propertyListInitLiveData.postValue(PropertyListInitResult.createError(message));
                ref.end();
                isPropertyListInit.set(false);
                isPropertyListInitInProgress.set(false);
                // Hides the main loading indicator, since no success path will follow to replace
                // it.
                setMainScreenLoadingProgress(View.GONE);
            }
        });
    }

    /**
     * Setup property list with already selected property ID.
     * This skips location-based detection when a property is already selected.
     */
    private void processSetupPropertyListWithProperty(int selectedPropertyId, LogTime.Ref ref) {
        // If caching the stored property fails, startup still succeeds but falls back to the
        // outside view.
        mapApi.mapView().data().selectPropertyAndDrawIfNeeded(selectedPropertyId, new MapApi.DefaultPropertyPlotListener() {
            @Override
            public void onCached(boolean success) {
                super.onCached(success);
                if (success) {
                    processInitializationToIndoorHome(ref);
                } else {
                    processInitializationToOutsideHome(ref);
                }
            }
        });
    }

    /**
     * Setup property list based on user's current location.
     * This is used when no property has been previously selected.
     */
    private void processSetupPropertyListByLocation(Map<Integer, PropertyInfo> properties, LogTime.Ref ref) {

        // Requires both the SDK wrapper's positioning setting and the fine-location permission; if
        // either is missing, the outside view is used without trying to locate the user.
        boolean isLocationPermissionGranted = hasLocPermissions();
        SdkPermissionsWrapper sdkPermissionsWrapper = SdkPermissionsWrapper.getInstance(getContext());
        if (sdkPermissionsWrapper.isPositioning() && isLocationPermissionGranted) {
            sdkStartupProgressMessage.postValue(getApplication().getResources().getString(R.string.checking_for_near_by_properties));

            retrieveNearbyProperty(properties, (selectedProperty) -> {
                sdkStartupProgressMessage.postValue(getApplication().getResources().getString(R.string.checking_for_near_by_properties_complete));
                // retrieveNearbyProperty reports -1 when no property contains the user, so any
                // value of 0 or below leads to the outside view.
                if (selectedProperty > 0) {
                    sdkStartupProgressMessage.postValue(getApplication().getResources().getString(R.string.loading_property));
                    mapApi.mapView().data().selectPropertyAndDrawIfNeeded(selectedProperty, new MapApi.DefaultPropertyPlotListener() {
                        @Override
                        public void onCached(boolean success) {
                            super.onCached(success);
                            if (success) {
                                sdkStartupProgressMessage.postValue(getApplication().getResources().getString(R.string.loading_property_complete));
                                processInitializationToIndoorHome(ref);
                            } else {
                                processInitializationToOutsideHome(ref);
                            }
                        }
                    });
                } else {
                    processInitializationToOutsideHome(ref);
                }
            });
        } else {
            processInitializationToOutsideHome(ref);
        }
    }

    /**
     * Posts the same success result as the outside path; the two differ only in the flag passed to
     * ModeManager.initializeMode.
     */
    void processInitializationToIndoorHome(LogTime.Ref ref) {
        propertyListInitLiveData.postValue(PropertyListInitResult.createSuccess());
        ModeManager.getInstance().initializeMode(true);
        ref.end();
    }

    void processInitializationToOutsideHome(LogTime.Ref ref) {
        propertyListInitLiveData.postValue(PropertyListInitResult.createSuccess());
        ModeManager.getInstance().initializeMode(false);
        ref.end();
    }


    /**
     * Picks the property whose centroid is closest to the location by MathCalc.distance, and
     * returns null for an empty collection. Each comparison recomputes both distances.
     */
    private PropertyInfo findNearestProperty(Collection<PropertyInfo> propertyInfos, Mercator currentLocation) {
        if (propertyInfos.isEmpty()) {
            return null;
        }

        return propertyInfos.stream().min((p1, p2) -> {
            double distance1 = MathCalc.distance(p1.getCentroid(), currentLocation);
            double distance2 = MathCalc.distance(p2.getCentroid(), currentLocation);
            return Double.compare(distance1, distance2);
        }).orElse(null);
    }

    /**
     * Answers with a property id or -1 through one of three paths that share a single flag. The
     * first path uses the current user zone when locations are initialised. The second uses a
     * rough location estimate. The third is a 10-second fallback on the main looper. The listener
     * can therefore run on the executor thread, the estimate callback's thread or the main thread.
     */
    private void retrieveNearbyProperty(Map<Integer, PropertyInfo> properties, final Consumer<Integer> listener) {
        AtomicBoolean isNearbyPropertyIdObtained = new AtomicBoolean(false);

        getExecutorService().execute(() -> {
            IZone iZone = coreApi.locations().getCurrentUserZone();

            // A zone is trusted only when the locations API also reports that it has initialised.
            // In that case the zone's property id is returned without any distance check.
            if (coreApi.locations().hasInit() && iZone != null) {
                listener.accept(iZone.getPropertyId());
                isNearbyPropertyIdObtained.set(true);
                return;
            }

            coreApi.locations().getQuickRoughEstimate((location) -> {
                if (isNearbyPropertyIdObtained.get()) {
                    return;
                }

                if (location == null) {
                    listener.accept(-1);
                    isNearbyPropertyIdObtained.set(true);
                    return;
                }

                // Converts latitude and longitude to Mercator so the location can be compared with
                // property centroids and bounds in the same coordinate space.
                Mercator currentLocation = MapCalc.toMercator(location.getLatitude(), location.getLongitude());
                PropertyInfo propertyInfo = findNearestProperty(properties.values(), currentLocation);
                boolean isCurrentLocationInNearestProperty = false;
                if (propertyInfo != null) {
                    CalvitiaMapBounds mapBounds = new CalvitiaMapBounds(propertyInfo.getSouthWestMostPoint(), propertyInfo.getNorthEastMostPoint());
                    // Being nearest is not enough on its own. For example, if the nearest centroid
                    // lies outside the user's position but that property's south-west/north-east
                    // box does not contain the point, the result is -1.
                    isCurrentLocationInNearestProperty = mapBounds.contains(currentLocation);
                }
                if (isCurrentLocationInNearestProperty) {
                    listener.accept(propertyInfo.getPropertyId());
                } else {
                    listener.accept(-1);
                }
                isNearbyPropertyIdObtained.set(true);
            });

            // Report no nearby property if no estimate arrives in time
            Handler handler = new Handler(Looper.getMainLooper());

            // Gives the rough estimate 10000 ms (10 s) to answer; otherwise -1 is reported and
            // later answers are ignored by the flag check.
            handler.postDelayed(() -> {
                if (!isNearbyPropertyIdObtained.get()) {
                    listener.accept(-1);
                    isNearbyPropertyIdObtained.set(true);
                }
            }, 10000);
        });
    }

    /**
     * Called when SDK failed to initialize.
     */
    public void sdkInitFailure(SdkError error) {
        // Turns the SDK error code into a user-facing result through
        // PropertyListInitResult.createMessage, posted on the same LiveData as the normal startup
        // outcome.
        propertyListInitLiveData.postValue(PropertyListInitResult.createMessage(getContext(), error.code));
    }


    public LiveData<PropertyListInitResult> getPropertyListInitResult() {
        return propertyListInitLiveData;
    }

    public LiveData<Integer> getMainScreenLoadingProgress() {
        return mainScreenLoadingProgressLiveData;
    }

    /**
     * Uses postValue, so the method can be called from any thread.
     */
    public void setMainScreenLoadingProgress(int loadingProgress) {
        mainScreenLoadingProgressLiveData.postValue(loadingProgress);
    }

    /**
     * Get liveData containing connected/not connected connection status
     *
     * @return LiveData object
     */
    public LiveData<Boolean> getConnectionLiveData() {
        return connectionLiveData;
    }

    /**
     * Check if app has internet connection.
     *
     * @return true if app is connected or status is unknown, false if not connected.
     */
    public boolean isConnected() {
        // Reads the last value delivered to the main thread, so a connection change that has just
        // been posted may not be visible yet.
        Boolean value = connectionLiveData.getValue();
        if (value == null) {
            return true;
        }
        return value;
    }

    /**
     * Checks only ACCESS_FINE_LOCATION; a coarse-only grant counts as no permission.
     */
    public boolean hasLocPermissions() {
        return ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }


    public LiveData<String> getStartupProgressMessageLiveData() {
        return sdkStartupProgressMessage;
    }

    public void setStartupProgressMessage(String message) {
        this.sdkStartupProgressMessage.postValue(message);
    }

    /**
     * Creates the executor lazily and recreates it after shutdown, so the field is non-null and
     * usable whenever this returns.
     */
    private ExecutorService getExecutorService() {
        if (mExecutorService == null || mExecutorService.isShutdown()) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        return mExecutorService;
    }

    /**
     * Same lazy recreation as getExecutorService. Being single-threaded means poll ticks never run
     * concurrently with each other.
     */
    private ScheduledExecutorService getScheduledExecutorService() {
        if (mScheduledExecutorService == null || mScheduledExecutorService.isShutdown()) {
            mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }
        return mScheduledExecutorService;
    }
}
