/*
 * Wires the core's parts into one singleton per application context. The constructor builds one
 * web client, download manager, property repository, metadata repository, analytics and feed
 * provider, all sharing one cached thread pool. The positioning engine is then built on the
 * repository's infos and the download manager's package files. The nested *Impl classes are inner
 * classes, so they read the shared fields and flags directly. Blocking lookups run on the pool
 * through deliver() and answer on the main looper. When the download manager reports a changed
 * package, onPackageChanged tells both the repository and the engine to forget that property.
 */
package com.calvitia.positioning;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.calvitia.corepositioning.cppObjects.swig.AssistPosInputType;
import com.calvitia.corepositioning.cppObjects.swig.IMercator;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.SelectNearbyEntityList;
import com.calvitia.corepositioning.engine.PositioningCore;
import com.calvitia.positioning.core.PropertyRepository;
import com.calvitia.positioning.core.map_download.PropertyDownloadManager;
import com.calvitia.positioning.core.models.internal.DownloadStatus;
import com.calvitia.positioning.core.models.internal.PropertyData;
import com.calvitia.positioning.core.network.WebApiClient;
import com.calvitia.positioning.core.network.property_metadata.MetaDataRepository;
import com.calvitia.positioning.core.network.property_metadata.MetaDataRepositoryImpl;
import com.calvitia.positioning.core.network.property_metadata.model.Category;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.coreObjects.BuildingData;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.CategoriesResult;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.positioning.cppObjects.modules.positioning.CalvitiaPositioning;
import com.calvitia.positioning.deeplink.DeeplinkProcessor;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * The core API. Content (catalogue, packages, entities, categories, metadata) comes from the
 * content server through {@link WebApiClient}; a property's package is downloaded into the app's
 * files and read from there. Asynchronous results are handed over on the main thread.
 * Positions and routing are the positioning engine's parts ({@link #location}, {@link #routing}).
 */
public class CalvitiaCoreApi implements CoreApi {
    /**
     * The single kept core. It is replaced only when newInstance sees a different application
     * context.
     */
    private static CalvitiaCoreApi instance;

    private final Context appContext;
    /**
     * Shared by every part built in the constructor. A cached pool starts new threads as needed
     * and reuses idle ones.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Posts to the main thread for deliver(), the getInfos answers and the location-services
     * callback.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final WebApiClient webApiClient;
    private final PropertyDownloadManager downloadManager;
    private final PropertyRepository repository;
    private final MetaDataRepository metaDataRepository;

    private final LifecycleImpl lifecycleImpl = new LifecycleImpl();
    private final SetupImpl setupImpl = new SetupImpl();
    private final PropertiesImpl propertiesImpl = new PropertiesImpl();
    private final BuildingsImpl buildingsImpl = new BuildingsImpl();
    private final UtilitiesImpl utilitiesImpl = new UtilitiesImpl();
    private final MarketingImpl marketingImpl = new MarketingImpl();
    private final AnalyticsImpl analyticsImpl;
    private final FeedProviderImpl feedProvider;

    /** The positioning engine's parts. */
    private final PositioningCore positioningCore;
    /**
     * These three are package-private and not final. They are set in the constructor from the
     * engine, and the accessors return whatever they hold when called.
     */
    Location location;
    Routing routing;
    AssistedPositioning assistedPositioning;
    /**
     * Volatile because lifecycle and setup calls write it and any thread may read it. It is true
     * from startLocationServices until the next onDestroy.
     */
    private volatile boolean locationServicesRunning;

    /** The core of this process (one per application context). */
    public static synchronized CalvitiaCoreApi newInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Application contexts are compared by identity. With the same context, every call returns
        // the same core, so its repositories, pool and engine are shared by all callers.
        if (instance == null || instance.appContext != appContext) {
            instance = new CalvitiaCoreApi(appContext);
        }
        return instance;
    }

    /** The entity of a zone in this process's core, or null. */
    public static synchronized Entity findCachedEntity(EntityZone zone) {
        // Synchronized on the class, like newInstance, so it sees the current instance. Before the
        // first newInstance call it returns null.
        return instance == null ? null : instance.propertiesImpl.getCachedEntity(zone);
    }

    private CalvitiaCoreApi(Context appContext) {
        this.appContext = appContext;
        webApiClient = new WebApiClient(appContext);
        // The order matters. The repository needs the download manager, the metadata repository
        // needs the repository, and the engine needs both. The manager is given
        // this::onPackageChanged so it can call back into the core.
        downloadManager = new PropertyDownloadManager(appContext, webApiClient, executor, this::onPackageChanged);
        repository = new PropertyRepository(appContext, webApiClient, downloadManager, executor);
        metaDataRepository = new MetaDataRepositoryImpl(repository, webApiClient, executor);
        analyticsImpl = new AnalyticsImpl(webApiClient, executor);
        feedProvider = new FeedProviderImpl(repository, executor);
        CalvitiaPositioning positioning = new CalvitiaPositioning(appContext, webApiClient);
        // The engine gets method references, not values, so it looks up infos and package files at
        // the moment it needs them.
        positioningCore = new PositioningCore(positioning, repository::getInfo, downloadManager::getPackageFile);
        location = new LocationsImpl(appContext, positioningCore, positioning);
        routing = positioningCore.routing();
        assistedPositioning = positioningCore.assistedPositioning();
    }

    /**
     * Called by the download manager with a property id. The repository forgets the property
     * first, then the engine.
     */
    private void onPackageChanged(int propertyId) {
        repository.forget(propertyId);
        positioningCore.forget(propertyId);
    }

    @Override
    public LifecycleImpl lifecycle() {
        return lifecycleImpl;
    }

    @Override
    public SetupImpl setup() {
        return setupImpl;
    }

    @Override
    public PropertiesImpl properties() {
        return propertiesImpl;
    }

    @Override
    public BuildingsImpl buildings() {
        return buildingsImpl;
    }

    @Override
    public Location locations() {
        return location;
    }

    @Override
    public Routing routing() {
        return routing;
    }

    @Override
    public AnalyticsImpl analytics() {
        return analyticsImpl;
    }

    @Override
    public UtilitiesImpl utilities() {
        return utilitiesImpl;
    }

    @Override
    public MarketingImpl marketing() {
        return marketingImpl;
    }

    /** Positions the user picks by hand (the positioning engine's part). */
    public AssistedPositioning assistedPositioning() {
        return assistedPositioning;
    }

    public interface AssistedPositioning {
        /** The entities near the user in the building to pick a position from, or null. */
        SelectNearbyEntityList getSelectNearbyEntityList(int buildingId);

        void setAssistPosSelectedNearbyEntity(EntityZone entityZone);

        void setAssistPosSelectedCurrentLocation(AssistPosInputType inputType, MercatorZone location);
    }

    @Override
    public boolean parseDeeplink(Uri link, DeeplinkProcessor.Callback callback) {
        // A new processor is made for each link and given this core.
        return new DeeplinkProcessor(this).parseDeepLink(link, callback);
    }

    /** Runs the work off the main thread and hands its result to the consumer on the main thread. */
    private <T> void deliver(java.util.concurrent.Callable<T> work, Consumer<T> consumer) {
        executor.execute(() -> {
            T result = null;
            try {
                result = work.call();
            } catch (Exception e) {
                Logger.wtf(e, "core request failed");
            }
            // Copied into an effectively final local so the posted lambda can capture it.
            T value = result;
            mainHandler.post(() -> consumer.accept(value));
        });
    }

    public class LifecycleImpl implements CoreApi.Lifecycle {
        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        /** The host is gone: location services start again with the next host. */
        @Override
        public void onDestroy() {
            // Only this lifecycle call changes state: it clears the running flag so the next host
            // has to start services again.
            locationServicesRunning = false;
        }
    }

    public class SetupImpl implements CoreApi.Setup {
        @Override
        public boolean areLocationServicesRunning() {
            return locationServicesRunning;
        }

        @Override
        public void startLocationServices(Context context, LocationServicesCallback callback) {
            // Sets the flag before anything else and then posts onSuccess to the main thread; this
            // method never calls onFailure.
            locationServicesRunning = true;
            mainHandler.post(callback::onSuccess);
        }
    }

    public class PropertiesImpl implements CoreApi.Properties {
        /**
         * Stays -1 until the map calls setSelectedProperty. It is volatile since the map writes it
         * and any thread may read it.
         */
        private volatile int selectedPropertyId = -1;

        /** Answers (on the main thread) once the catalogue is fetched, or with the kept copy when offline. */
        @Override
        public void getInfos(Consumer<Map<Integer, PropertyInfo>> result) {
            // The answer is re-posted so the consumer always runs on the main thread, whichever
            // thread the repository answers on.
            repository.getInfos(infos -> mainHandler.post(() -> result.accept(infos)));
        }

        @Override
        public PropertyInfo getInfo(int propertyId) {
            return repository.getInfo(propertyId);
        }

        @Override
        public int getSelectedProperty() {
            return selectedPropertyId;
        }

        /** Told by the map when it selects a property. */
        public void setSelectedProperty(int propertyId) {
            selectedPropertyId = propertyId;
        }

        @Override
        public Entity getEntity(int propertyId, int buildingId, int entityId) {
            // Returns null when the repository has no data for the property, the id is unknown, or
            // the entity sits in another building. A buildingId of 0 or below skips the building
            // check. Example: getEntity(5, 0, 12) returns entity 12 of property 5 whatever its
            // building, while getEntity(5, 3, 12) returns it only if its building is 3.
            PropertyData data = repository.getData(propertyId);
            Entity entity = data == null ? null : data.entities.get(entityId);
            return entity != null && (buildingId <= 0 || entity.getBuildingId() == buildingId) ? entity : null;
        }

        @Override
        public void getEntity(EntityZone entityZone, Consumer<Entity> result) {
            // The same lookup as getCachedEntity, run on the pool and answered on the main thread.
            // Null covers both "not found" and a failed lookup.
            deliver(() -> getCachedEntity(entityZone), result);
        }

        @Override
        public Entity getCachedEntity(EntityZone entityZone) {
            return getEntity(entityZone.getPropertyId(), entityZone.getBuildingId(), entityZone.getEntityId());
        }

        /** Copies of the property's search entities (empty when it is not downloaded). */
        @Override
        public void getSearchEntityListByPropertyId(int propertyId, Consumer<Collection<SearchEntity>> result) {
            deliver(() -> {
                List<SearchEntity> list = new ArrayList<>();
                PropertyData data = repository.getData(propertyId);
                if (data != null) {
                    // Each item goes through SearchEntity.from before it is added. A property
                    // without data gives an empty list, not null.
                    for (SearchEntity searchEntity : data.searchEntities.values()) list.add(SearchEntity.from(searchEntity));
                }
                return list;
            }, result);
        }

        /** The map overlays' tooltips by their spots, from the downloaded package (none when it is not downloaded). */
        public Map<MercatorZone, String> getMapOverlays(int propertyId) {
            PropertyData data = repository.getData(propertyId);
            // Returns the package's own map object when data exists, otherwise the immutable empty
            // map.
            return data == null ? Collections.emptyMap() : data.mapOverlays;
        }

        /** From the downloaded package, else from the server; an empty tree when neither has it. */
        @Override
        public void getCategories(int propertyId, Consumer<CategoriesResult> result) {
            deliver(() -> {
                PropertyData data = repository.getData(propertyId);
                // Repository data wins: no network call is made when it exists.
                if (data != null) return new CategoriesResult(data.categories);
                List<Category> categories = new ArrayList<>();
                try {
                    // Parses the JSON list from properties/<id>/categories with the repository's
                    // Gson, then passes each image URL through repository.absoluteUrl.
                    categories = repository.getGson().fromJson(webApiClient.get("properties/" + propertyId + "/categories"),
                            new TypeToken<List<Category>>() {}.getType());
                    for (Category category : categories) category.imageUrl = repository.absoluteUrl(category.imageUrl);
                } catch (Exception e) {
                    // On any exception the error is logged, and whatever list is held at that
                    // point is wrapped: the empty one when the fetch or the parse failed.
                    Logger.wtf(e, "categories of property " + propertyId + " not found");
                }
                return new CategoriesResult(categories);
            }, result);
        }

        @Override
        public DownloadStatus getDownloadStatus(int propertyId) {
            // A running download is checked first and wins over every other status.
            if (downloadManager.isDownloading(propertyId)) return new DownloadStatus(DownloadStatus.DOWNLOADING);
            // If the catalogue isn't fetched yet, this starts a fetch and ignores its answer. The
            // status below is still worked out now from what is already stored, so an early call
            // can get UNKNOWN.
            if (!repository.isFetched()) repository.getInfos(infos -> { });
            int downloaded = downloadManager.getDownloadedVersion(propertyId);
            short status;
            // A downloaded version of 0 or more means a package is downloaded, and it counts as
            // outdated when the catalogue's version is higher. Example: downloaded 3 and catalogue
            // 4 gives UPDATE_AVAILABLE; downloaded 4 and catalogue 4 gives DOWNLOADED.
            if (downloaded >= 0) {
                status = repository.getPackageVersion(propertyId) > downloaded ? DownloadStatus.UPDATE_AVAILABLE : DownloadStatus.DOWNLOADED;
            } else {
                // With nothing downloaded, no stored infos gives UNKNOWN and stored infos give
                // NOT_DOWNLOADED.
                status = repository.storedInfos() == null ? DownloadStatus.UNKNOWN : DownloadStatus.NOT_DOWNLOADED;
            }
            return new DownloadStatus(status);
        }

        @Override
        public void startDownload(int propertyId, PropertyDownloadManager.OnCompleteListener listener) {
            startDownload(propertyId, listener, null);
        }

        @Override
        public void startDownload(int propertyId, PropertyDownloadManager.OnProgressListener listener) {
            startDownload(propertyId, null, listener);
        }

        /** Starts the download (or joins the running one) once the catalogue's package version is known. */
        private void startDownload(int propertyId, PropertyDownloadManager.OnCompleteListener onComplete,
                                   PropertyDownloadManager.OnProgressListener onProgress) {
            // The manager is started only inside the getInfos callback, so the package version it
            // gets comes from the catalogue. The public overloads pass null for whichever listener
            // they don't take.
            repository.getInfos(infos -> downloadManager.start(propertyId, repository.getPackageVersion(propertyId),
                    onComplete, onProgress));
        }

        @Override
        public void stopDownload(int propertyId) {
            downloadManager.stop(propertyId);
        }

        @Override
        public void delete(int propertyId, Consumer<Boolean> result) {
            // Deletion runs on the pool and its boolean arrives on the main thread. A thrown
            // exception arrives as null, not false.
            deliver(() -> downloadManager.delete(propertyId), result);
        }
    }

    public class BuildingsImpl implements CoreApi.Buildings {
        @Override
        public BuildingInfo getBuildingInfo(int buildingId) {
            return repository.getBuildingInfo(buildingId);
        }

        @Override
        public BuildingData getCachedBuildingData(int buildingId) {
            // Looks up the data of the property holding the building, then that building's entry.
            // It returns null when no such property data is held.
            PropertyData data = repository.getDataOfBuilding(buildingId);
            return data == null ? null : data.buildings.get(buildingId);
        }
    }

    public class UtilitiesImpl implements CoreApi.Utilities {
        @Override
        public double getDistance(IMercator from, IMercator to) {
            return MathCalc.distance(from, to);
        }

        @Override
        public MetaDataRepository getMetaDataRepository() {
            return metaDataRepository;
        }
    }

    public class MarketingImpl implements CoreApi.Marketing {
        @Override
        public FeedProvider getFeedProvider() {
            return feedProvider;
        }
    }
}
