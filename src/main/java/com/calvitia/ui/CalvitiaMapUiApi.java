/*
 * Wraps a MapApi and the CoreApi it carries, and exposes them through facet objects (setup, tags,
 * custom UI, itinerary, utils, locale, events, lifecycle) that are built once in the constructor
 * and share this instance's state. SetupImpl.initialize queues the caller's callbacks and runs one
 * initialization task on a single-thread executor. That task checks the activity and both
 * containers, starts the permission flow and then initializes the map; the map's callbacks are
 * posted back to the main looper. Most facets forward to mapFragment and do nothing while it is
 * null. LifecycleImpl.onDestroy clears the initialized flag, stops the executor and ends the
 * language thread, so a later initialize starts over.
 */
package com.calvitia.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calvitia.corepositioning.cppObjects.swig.CppEntity;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.map.MapApi;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.SdkError;
import com.calvitia.positioning.SdkStatusUpdate;
import com.calvitia.positioning.core.utils.common.Params;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RoutingResponse;
import com.calvitia.positioning.util.permissions.PermissionChecks;
import com.calvitia.ui.data.local.db.repositories.search.SearchRepository;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.data.local.db.repositories.tags.TagInfo;
import com.calvitia.ui.data.local.db.repositories.tags.TagsRepository;
import com.calvitia.ui.managers.ItineraryImpl;
import com.calvitia.ui.managers.LocaleManager;
import com.calvitia.ui.map.MapFragment;
import com.calvitia.ui.map.interfaces.IUpdateMapView;
import com.calvitia.ui.search.SearchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Provides API to initialize, configure and navigate through the Calvitia SDK
 * @see CalvitiaMapApi for map functionality
 */
public class CalvitiaMapUiApi implements MapUiApi {
    /**
     * Taken from params.mapFragment during initialization or created lazily by mapViewUpdater; the
     * tag, event, utils and back-press calls all go to it and are dropped while it is null.
     */
    MapFragment mapFragment;
    /**
     * Shown in the UI container in place of mapFragment, but only while customUiEnabled is true.
     */
    Fragment customFragment;
    final MapApi mapApi;
    final CoreApi coreApi;

    /** The activity from the init params, set during initialize. */
    AppCompatActivity activity;

    /**
     * True when the caller supplied the MapApi through newInstance(Context, MapApi); LifecycleImpl
     * then does not forward onResume, onPause or onDestroy to the map.
     */
    final boolean externalMapApi;

    final SetupImpl setup;

    final AtomicBoolean fragmentShown = new AtomicBoolean(false);

    /**
     * initializing is true while the executor task or the map initialization is running, and
     * initialized becomes true only in the map's onSuccess. Every failure path sets both back to
     * false so that initialize can be retried.
     */
    final AtomicBoolean initialized = new AtomicBoolean(false);
    final AtomicBoolean initializing = new AtomicBoolean(false);

    /**
     * Copy-on-write lists, so a caller thread can add a callback while the main thread iterates
     * without a ConcurrentModificationException. initCallbacks is cleared only after a final
     * success or failure, and status or permission events leave it in place.
     */
    final List<MapUiApi.MapUiInitCallback> initCallbacks = new CopyOnWriteArrayList<>();
    final List<CoreApi.LocationServicesCallback> locationCallbacks = new CopyOnWriteArrayList<>();

    final AtomicBoolean tagUiEnabled = new AtomicBoolean(false);
    boolean customUiEnabled = false;

    /**
     * Both methods return early until initialization has stored the matching container. They post
     * the view change to the main looper because they are also called from the map's onSuccess.
     */
    final IUpdateMapView mapViewUpdater = new IUpdateMapView() {
        @Override
        public final void setMapViewVisibility(final int visibility) {
            if (baseMapContainer == null)
                return;

            new Handler(Looper.getMainLooper()).post(() -> {
                baseMapContainer.setVisibility(visibility);
            });
        }

        @Override
        public final void setMapUIViewVisibility(final int visibility) {
            if (mapUiContainer == null) return;
            new Handler(Looper.getMainLooper())
                    .post(() -> {
                        try {
                            // show the injected custom fragment if enabled, otherwise the map fragment
                            if (customUiEnabled && customFragment != null) {
                                // commitAllowingStateLoss lets the swap happen after the activity
                                // has saved its state, where commit() would throw an
                                // IllegalStateException.
                                activity.getSupportFragmentManager().beginTransaction().replace(mapUiContainer.getId(), customFragment).commitAllowingStateLoss();
                                fragmentShown.set(true);
                            } else {
                                // A lazily created fragment receives the current alert and
                                // location-share providers and the marketing feed provider. A
                                // fragment passed in through params is not wired here.
                                if (mapFragment == null) {
                                    mapFragment = MapFragment.newInstance();
                                    mapFragment.setAlertProvider(setup.alertProvider);
                                    mapFragment.setLocationShareProvider(setup.locationShareProvider);
                                    mapFragment.setFeedProvider(coreApi.marketing().getFeedProvider());
                                }
                                activity.getSupportFragmentManager().beginTransaction().replace(mapUiContainer.getId(), mapFragment).commitAllowingStateLoss();
                                fragmentShown.set(true);
                            }
                        } catch (Exception ignorable) {
                        }
                        // Runs even when the fragment transaction threw, because the catch above
                        // swallows the exception.
                        mapUiContainer.setVisibility(visibility);
                    });
        }
    };

    View baseMapContainer;
    View mapUiContainer;
    /**
     * Created lazily by initialize. onDestroy shuts it down and sets it to null, so the next
     * initialize builds a new one.
     */
    ExecutorService executor;
    HandlerThread languageThread;

    private final TagsImpl tagsImpl;
    private final CustomUiImpl customUiImpl;
    private final ItineraryImpl itineraryImpl;
    private final UtilsImpl utilsImpl;
    private final LocaleImpl localeImpl;
    private final LifecycleImpl lifecycleImpl;
    private final EventsImpl eventsImpl;

    /**
     * Created by the initialization task once the containers are checked. Before that,
     * requestLocationPermissions does nothing, LocaleImpl returns null and
     * onRequestPermissionsResult throws.
     */
    PermissionChecks permissionChecks;

    /**
     * Turns permission outcomes into MapUiInitCallback events on the main thread. onAborted
     * reports the same SdkError code that is used for a missing activity or container, but it
     * neither clears the callbacks nor resets the init flags.
     */
    final PermissionChecks.LocationPermissionListener locationPermissionListener = new PermissionChecks.LocationPermissionListener() {
        @Override
        public final void onAborted() {
            new Handler(Looper.getMainLooper()).post(() -> initCallbacks.forEach(callback -> callback.onFailure(new SdkError(9701))));
        }

        @Override
        public final void onGave() {
        }

        @Override
        public final void onEnabled() {
            new Handler(Looper.getMainLooper()).post(() -> initCallbacks.forEach(MapUiInitCallback::onLocationServicesGranted));
        }

        @Override
        public final void onDisabled() {
            new Handler(Looper.getMainLooper()).post(() -> initCallbacks.forEach(MapUiInitCallback::onLocationServicesDisabled));
        }
    };

    /**
     * One repository is shared with ItineraryImpl, which receives it in the constructor.
     */
    private final SearchRepository searchRepository;


    /**
     * create an instance of {@link MapUiApi}
     * with the default MapApi implementation
     *
     * @deprecated - use {@link #newInstance(Context, MapApi)} instead
     */
    @Deprecated
    public static MapUiApi newInstance(Context context) {
        // Builds its own MapApi, so externalMapApi is false and LifecycleImpl drives that map's
        // resume, pause and destroy.
        MapApi mapApi = CalvitiaMapApi.newInstance(context);

        return new CalvitiaMapUiApi(context, mapApi, false);
    }

    /**
     * create an instance of {@link MapUiApi}
     * with a custom MapApi implementation
     */
    public static MapUiApi newInstance(Context context, MapApi mapApi) {
        return new CalvitiaMapUiApi(context, mapApi, true);
    }

    /**
     * The CoreApi comes from the supplied MapApi, so both use the same core. searchRepository is
     * assigned before ItineraryImpl is built because ItineraryImpl takes it as an argument.
     */
    private CalvitiaMapUiApi(Context context, MapApi mapApi, boolean externalMapApi) {
        this.mapApi = mapApi;
        coreApi = mapApi.getCoreApi();
        this.externalMapApi = externalMapApi;

        searchRepository = new SearchRepository(context, mapApi);
        setup = new SetupImpl(context);
        tagsImpl = new TagsImpl();
        customUiImpl = new CustomUiImpl();
        itineraryImpl = new ItineraryImpl(context, mapApi, this.searchRepository);
        utilsImpl = new UtilsImpl();
        localeImpl = new LocaleImpl();
        lifecycleImpl = new LifecycleImpl(context);
        eventsImpl = new EventsImpl();
    }

    @Override
    public MapApi getMapApi() {
        return mapApi;
    }

    @Override
    public Lifecycle lifecycle() {
        return this.lifecycleImpl;
    }

    @Override
    public Setup setup() {
        return this.setup;
    }

    @Override
    public Tags tags() {
        return this.tagsImpl;
    }

    @Override
    public CustomUi customUi() {
        return this.customUiImpl;
    }

    @Override
    public Itinerary itinerary() {
        return this.itineraryImpl;
    }

    @Override
    public Utils utils() {
        return this.utilsImpl;
    }

    @Override
    public Locale locale() {
        return this.localeImpl;
    }

    @Override
    public Events events() {
        return this.eventsImpl;
    }

    /**
     * Observe changes to language and update the map.
     */
    @SuppressWarnings("deprecation")
    final void observeLanguage() {
        // Each call starts a new thread; the field keeps only the latest one, and that is the
        // thread onDestroy quits.
        HandlerThread thread = languageThread = new HandlerThread("LanguageSupport");
        thread.start();

        // LiveData.observe must be called on the main thread, so the registration is posted there.
        // Because it is tied to activity, observation ends when that activity is destroyed. Each
        // language value then goes to the background looper, so the map config is updated off the
        // main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            LocaleManager.getInstance(activity.getApplicationContext())
                    .getLanguageMutableLiveData()
                    .observe(activity, s -> {
                        new Handler(thread.getLooper())
                                .post(() -> mapApi.mapView().config().setLanguageCode(s));
                    });
        });
    }

    /**
     * Initialize and configure MapUI functionality. Includes core support and location services.
     */
    public class SetupImpl implements MapUiApi.Setup {
        /**
         * Package-visible so that mapViewUpdater can hand them to a lazily created MapFragment.
         */
        MapUiApi.LocationShareProvider locationShareProvider;
        MapUiApi.AlertProvider alertProvider;
        private MapUiApi.AppNavigationProvider appNavigationProvider;

        /**
         * application context, used to start location services
         */
        private Context appContext;

        public SetupImpl(Context appContext) {
            // The application context is stored and later passed to startLocationServices.
            this.appContext = appContext.getApplicationContext();
        }

        @Override
        public void initialize(final CustomParams params, final MapUiInitCallback callback) {
            initialize(params, callback, null);
        }

        /**
         * @param params           static map initialization parameters.
         * @param locationCallback notified once location services are running, may be null
         */
        @Override
        public void initialize(final CustomParams params, final MapUiInitCallback callback, CoreApi.LocationServicesCallback locationCallback) {
            // Handled before the initialized check, so it works on repeat calls. It is answered at
            // once if location services are running; otherwise it waits for the next successful
            // start in startLocationServicesIfGranted.
            if (locationCallback != null) {
                if (coreApi.setup().areLocationServicesRunning()) {
                    locationCallback.onSuccess();
                } else {
                    locationCallbacks.add(locationCallback);
                }
            }

            // If initialization is already done, the callback runs synchronously on the caller's
            // thread and is never queued.
            if (initialized.get()) {
                callback.onSuccess();
                return;
            }

            // The callback is queued before the initializing check, so a second caller that
            // arrives mid-initialization also gets the final result.
            initCallbacks.add(callback);

            if (initializing.get()) {
                // the SDK already tries to initialize
                // make sure callback gets notified and skip the rest
                return;
            }

            initializing.set(true);

            // Replaces an executor that onDestroy shut down.
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newSingleThreadExecutor();
            }

            executor.execute(() -> {
                /* Runs on the single initialization thread. */

                activity = params.getActivity();

                // Example: if params.getActivity() returns null, both flags become false, every
                // queued callback receives onFailure on the main thread and the queue is emptied.
                // The two container checks below follow the same pattern.
                if (activity == null) {
                    initializing.set(false);
                    initialized.set(false);
                    SdkError err = new SdkError(9701);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        CalvitiaMapUiApi.this.initCallbacks.forEach(initCallback -> initCallback.onFailure(err));
                        CalvitiaMapUiApi.this.initCallbacks.clear();
                    });
                    return;
                }

                // Both parameter stores are filled from the activity and params before the
                // containers, permissions or map use them.
                Params.initialize(activity);
                UiParams.update(params);

                baseMapContainer = params.getBaseMapContainer();

                if (baseMapContainer == null) {
                    initializing.set(false);
                    initialized.set(false);
                    SdkError error = new SdkError(9701);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        initCallbacks.forEach(initCallback -> initCallback.onFailure(error));
                        initCallbacks.clear();
                    });

                    return;
                }

                mapUiContainer = params.getMapUiContainerView();

                if (mapUiContainer == null) {
                    initializing.set(false);
                    initialized.set(false);
                    SdkError error = new SdkError(9701);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        initCallbacks.forEach(initCallback -> initCallback.onFailure(error));
                        initCallbacks.clear();
                    });

                    return;
                }

                // A caller-supplied fragment replaces any existing one. Because mapFragment is
                // then non-null, mapViewUpdater does not set its providers.
                if (params.mapFragment != null) {
                    mapFragment = params.mapFragment;
                }

                // The second listener restarts location services whenever a permission result
                // arrives. The null check keeps it from running before the field holds the
                // instance.
                permissionChecks = new PermissionChecks(
                        coreApi,
                        activity,
                        locationPermissionListener,
                        hasAllGranted -> {
                            if (permissionChecks != null) {
                                startLocationServicesIfGranted(permissionChecks);
                            }
                        });

                // The permission flow is started before map initialization is requested. This code
                // does not order its completion relative to the map callbacks.
                permissionChecks.startPermissionFlow(params.enableBluetoothPermission,
                        params.autoRequestLocationPermissions,
                        allPermissionsEnabled -> startLocationServicesIfGranted(permissionChecks));

                // Each MapInitCallback event is re-posted to the main looper and fanned out to
                // every queued MapUiInitCallback.
                mapApi.setup().initialize(params, new MapApi.MapInitCallback() {
                    @Override
                    public final void onStatusUpdate(SdkStatusUpdate statusUpdate) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            initCallbacks.forEach(callback -> callback.onStatusUpdate(statusUpdate));
                        });
                    }

                    @Override
                    public final void onFailure(SdkError error) {
                        // The flags are reset before the failure is posted, so a callback can
                        // retry initialize right away.
                        initializing.set(false);
                        initialized.set(false);
                        new Handler(Looper.getMainLooper()).post(() -> {
                            initCallbacks.forEach(callback -> callback.onFailure(error));
                            initCallbacks.clear();
                        });
                    }

                    @Override
                    public final void onCoreInitiated() {
                        new Handler(Looper.getMainLooper()).post(() -> initCallbacks.forEach(MapUiInitCallback::onCoreInitialized));
                    }

                    @Override
                    public final void onSuccess() {
                        new Handler(Looper.getMainLooper()).post(() -> initCallbacks.forEach(MapUiInitCallback::onMapInitialized));

                        // Language observation starts only after the map is ready, so
                        // setLanguageCode has a map view to configure.
                        observeLanguage();

                        // When this option is off, the UI container stays as it is until
                        // CustomUi.setMapViewVisibility is called.
                        if (params.enableDefaultMapUiContainerVisibility) {
                            mapViewUpdater.setMapUIViewVisibility(View.VISIBLE);
                        }

                        // initialized is set before the success post. An initialize call in
                        // between is answered directly and is not added to the queue that is about
                        // to be cleared.
                        initializing.set(false);
                        initialized.set(true);
                        new Handler(Looper.getMainLooper()).post(() -> {
                            initCallbacks.forEach(MapUiInitCallback::onSuccess);
                            initCallbacks.clear();
                        });
                    }
                });
            });
        }

        /**
         * Starts location services when location permissions are granted, otherwise asks for them.
         */
        private void startLocationServicesIfGranted(PermissionChecks permissionChecks) {
            // If permissions are granted, location services start; otherwise the permission checks
            // run again, and their result listener comes back here.
            if (permissionChecks.hasLocationPermissions()) {
                coreApi.setup().startLocationServices(appContext, new CoreApi.LocationServicesCallback() {
                    @Override
                    public void onSuccess() {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            CalvitiaMapUiApi.this.locationCallbacks.forEach(CoreApi.LocationServicesCallback::onSuccess);
                            CalvitiaMapUiApi.this.locationCallbacks.clear();
                        });
                    }

                    @Override
                    public void onFailure(SdkError error) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            CalvitiaMapUiApi.this.locationCallbacks.forEach(callback -> callback.onFailure(error));
                        });
                    }
                });
            } else {
                permissionChecks.processLocationPermissionChecks();
            }
        }

        @Override
        public boolean isInitialized() {
            return initialized.get();
        }

        @Override
        public void requestLocationPermissions() {
            if (permissionChecks != null) {
                permissionChecks.processLocationPermissionChecks();
            }
        }

        @Override
        public void setAlertProvider(MapUiApi.AlertProvider alertProvider) {
            this.alertProvider = alertProvider;

            // If no fragment exists yet, the provider is only stored and is applied when
            // mapViewUpdater creates the fragment. The same holds for setLocationShareProvider
            // below.
            if (mapFragment != null) {
                mapFragment.setAlertProvider(alertProvider);
            }
        }

        @Override
        public void setAppNavigationProvider(AppNavigationProvider appNavigationProvider) {
            this.appNavigationProvider = appNavigationProvider;
        }

        @Override
        public void setLocationShareProvider(MapUiApi.LocationShareProvider locationShareProvider) {
            this.locationShareProvider = locationShareProvider;

            if (mapFragment != null) {
                mapFragment.setLocationShareProvider(locationShareProvider);
            }
        }
    }

    public class LocaleImpl implements MapUiApi.Locale {
        @Override
        public String getLocationLongName() {
            // Returns null until initialization has created permissionChecks.
            if (permissionChecks != null) {
                return permissionChecks.getLocationLongName();
            }
            return null;
        }

        public String getCityName() {
            if (permissionChecks != null) {
                return permissionChecks.getCityName();
            }
            return null;
        }
    }

    public class UtilsImpl implements MapUiApi.Utils {
        /**
         * Select and configure the {@link MercatorZone} to be displayed.
         */
        @Override
        public void chooseMercatorZone(Consumer<MercatorZone> choiceSelectedCallback) {
            // Without a fragment, the callback gets null immediately, so callers must handle a
            // null zone.
            if (mapFragment == null) {
                choiceSelectedCallback.accept(null);
                return;
            }

            mapFragment.chooseMercatorZone(choiceSelectedCallback);
        }
    }

    public class TagsImpl implements MapUiApi.Tags {
        @Override
        public void setEnableTagUI(boolean enableTagUI) {
            // The flag goes to UiParams.enableTagUI, not to the tagUiEnabled field.
            UiParams.enableTagUI.set(enableTagUI);
        }

        @Override
        public void setCustomTag(Tag customTagData) {
            // While mapFragment is null, this and the other tag calls return without ever invoking
            // the given consumers.
            if (mapFragment != null) {
                mapFragment.setCustomTag(customTagData);
            }
        }

        @Override
        public void showAllCustomTagsOnMap(boolean display) {
            if (mapFragment != null) {
                mapFragment.showAllCustomTagsOnMap(display);
            }
        }

        @Override
        public void createCustomTag(TagInfo customTagLocation, MercatorZone zone, Consumer<Tag> customTagData) {
            if (mapFragment != null) {
                mapFragment.createCustomTag(customTagLocation, zone, customTagData);
            }
        }

        @Override
        public void updateCustomTag(TagInfo customTag, Consumer<Tag> newCustomTag) {
            if (mapFragment != null) {
                mapFragment.updateCustomTag(customTag, newCustomTag);
            }
        }

        @Override
        public void deleteCustomTag(int customTagId, Consumer<Tag> deletedCustomTag) {
            if (mapFragment != null) {
                mapFragment.deleteCustomTag(customTagId, deletedCustomTag);
            }
        }

        @Override
        public void deleteCustomTags(ArrayList<Integer> tagsId, Consumer<Boolean> success) {
            if (mapFragment != null) {
                mapFragment.deleteCustomTags(tagsId, success);
            }
        }

        @Override
        public void requestAllCustomsTags(Consumer<List<Tag>> callback) {
            if (mapFragment != null) {
                mapFragment.requestAllCustomsTags(callback);
            }
        }
    }

    public class CustomUiImpl implements MapUiApi.CustomUi {
        @Override
        public void enableCustomUI(boolean isCustom) {
            // Takes effect the next time mapViewUpdater.setMapUIViewVisibility runs, which chooses
            // between customFragment and mapFragment.
            customUiEnabled = isCustom;
        }

        @Override
        public void injectCustomUI(Fragment injectedFragment) {
            customFragment = injectedFragment;
        }

        @Override
        public void setMapViewVisibility(int visibility) {
            // Sets both the base map container and the UI container to the same visibility, and
            // may swap the UI fragment.
            mapViewUpdater.setMapViewVisibility(visibility);
            mapViewUpdater.setMapUIViewVisibility(visibility);
        }
    }

    public class EventsImpl implements MapUiApi.Events {
        @Override
        public void mapFragmentEvent(Bundle bundle) {
            if (mapFragment != null) {
                mapFragment.processArguments(bundle);
            }
        }

        @Override
        public void launchRoutePreview(RoutingResponse routingResponse) {
            // Only the first route is used. An empty route list returns with no effect.
            if (mapFragment != null && routingResponse != null) {
                Optional<Route> firstRoute = routingResponse.getRoutes().stream().findFirst();

                if (!firstRoute.isPresent()) {
                    return;
                }

                final Route route = firstRoute.get();
                final int propertyId = route.getPropertyId();

                // The route switch and the preview wait for onPlotted, so they run after the
                // route's property is selected and drawn. They run whatever value onPlotted
                // receives.
                mapApi.data().selectPropertyAndDrawIfNeeded(propertyId, new MapApi.DefaultPropertyPlotListener() {
                    @Override
                    public void onPlotted(boolean b) {
                        super.onPlotted(b);
                        mapApi.wayfinding().switchRoute(route);
                        mapFragment.processRoutePreview(routingResponse);
                    }
                });
            }
        }

        @Override
        public boolean setSearchListener(SearchListener searchListener) {
            // Returns false so the caller knows the listener was not attached.
            if (mapFragment == null) {
                return false;
            }

            mapFragment.setSearchListener(searchListener);
            return true;
        }
    }

    public class LifecycleImpl implements MapUiApi.Lifecycle {
        /**
         * A snapshot of the configuration at construction time. It is never updated, and
         * onConfigurationChanged compares against it.
         */
        private final int layoutDirection;
        private final java.util.Locale locale;

        public LifecycleImpl(Context context) {
            /* For onConfigurationChanged */
            Configuration config = context.getResources().getConfiguration();
            layoutDirection = config.getLayoutDirection();
            locale = config.getLocales().get(0);
        }

        @Override
        public void onResume() {
            if (!externalMapApi) {
                mapApi.lifecycle().onResume();
            }
        }

        @Override
        public void onPause() {
            if (!externalMapApi) {
                mapApi.lifecycle().onPause();
            }
        }

        @Override
        public void onDestroy() {
            // initializing is left unchanged here, and the map is destroyed only when this
            // instance created it.
            initialized.set(false);
            tagUiEnabled.set(false);

            TagsRepository.onDestroy();

            if (!externalMapApi) {
                mapApi.lifecycle().onDestroy();
            }

            if (executor != null && !executor.isShutdown()) {
                // shutdownNow also interrupts an initialization task that is still running.
                executor.shutdownNow();
            }

            executor = null;
            // Each successful initialization starts its own language thread, so this one ends here.
            if (languageThread != null) {
                languageThread.quitSafely();
            }
        }

        @Override
        public boolean onBackPressed() {
            // Consumes the back press only when the fragment exists, is visible and handles it
            // itself.
            return mapFragment != null
                    && mapFragment.isVisible() && mapFragment.onBackPressed();
        }

        @Override
        public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Throws before initialization. After that it returns false, so nothing is consumed
            // here.
            if (permissionChecks == null) {
                throw new RuntimeException("permissionChecks was null. Did you forget to call CalvitiaSdkController.initialize ?");
            }

            return false;
        }

        /**
         * Relaunch Activity with new configuration
         */
        @Override
        public void onConfigurationChanged(AppCompatActivity activity, Configuration newConfig) {
            java.util.Locale newLocale = newConfig.getLocales().get(0);
            int newDirection = newConfig.getLayoutDirection();

            // Restarts only when the layout direction or the language changes. Example: going from
            // en-US to pt-BR gives language "pt" and langCode "pt"; de-DE falls back to "en";
            // going from en-US to en-GB triggers nothing.
            if (layoutDirection != newDirection || !locale.getLanguage().equals(newLocale.getLanguage())) {
                String langCode = newLocale.getLanguage().startsWith("ar") ? "ar" : (
                        newLocale.getLanguage().startsWith("pt") ? "pt" : (
                                newLocale.getLanguage().startsWith("fr") ? "fr" : "en"));
                mapApi.mapView().config().setLanguageCode(langCode);
                // Tears this instance down, then finishAffinity closes the activity along with the
                // activities below it in the task.
                onDestroy();
                activity.finishAffinity();
            }
        }
    }

    /**
     * Looks up the property info through the CoreApi, using the entity's property id.
     */
    public PropertyInfo getPropertyInfo(CppEntity entity) {
        return this.mapApi.getCoreApi().properties().getInfo(entity.getPropertyId());
    }

    public SearchRepository getSearchRepository() {
        return this.searchRepository;
    }
}
