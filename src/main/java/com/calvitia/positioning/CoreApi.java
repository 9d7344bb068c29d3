/*
 * Declares the core's surface as accessor methods, each returning a nested interface for one area.
 * The areas are lifecycle and location-service setup, property content and downloads, buildings,
 * positions and headings, routing and navigation, analytics, utilities and marketing feeds.
 * Asynchronous lookups hand their results to java.util.function.Consumer callbacks instead of
 * returning them. Each listener kind comes with an add and a remove method.
 */
package com.calvitia.positioning;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.corepositioning.cppObjects.swig.Confidence;
import com.calvitia.corepositioning.cppObjects.swig.IMercator;
import com.calvitia.corepositioning.cppObjects.swig.IMercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.IZone;
import com.calvitia.corepositioning.cppObjects.swig.MapAnalyticsActionType;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.positioning.core.map_download.PropertyDownloadManager;
import com.calvitia.positioning.core.models.internal.DownloadStatus;
import com.calvitia.positioning.core.models.marketing.Feed;
import com.calvitia.positioning.core.network.property_metadata.MetaDataRepository;
import com.calvitia.positioning.coreObjects.BuildingData;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.CategoriesResult;
import com.calvitia.positioning.coreObjects.DistanceTime;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteNode;
import com.calvitia.positioning.coreObjects.RouteOptions;
import com.calvitia.positioning.coreObjects.RouteRequest;
import com.calvitia.positioning.coreObjects.RoutingRequestCallback;
import com.calvitia.positioning.coreObjects.RoutingStatusCallback;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.positioning.deeplink.DeeplinkProcessor;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The core API: content of the properties, positions, routing, analytics.
 */
public interface CoreApi {
    Lifecycle lifecycle();

    Setup setup();

    Properties properties();

    Buildings buildings();

    Location locations();

    Routing routing();

    Analytics analytics();

    Utilities utilities();

    Marketing marketing();

    /** Hands a link the core can handle to the callback; false when it can't. */
    boolean parseDeeplink(Uri link, DeeplinkProcessor.Callback callback);

    /**
     * In CalvitiaCoreApi only onDestroy does anything: it clears the running flag that Setup
     * reports.
     */
    interface Lifecycle {
        void onResume();

        void onPause();

        void onDestroy();
    }

    /**
     * In CalvitiaCoreApi the running flag is true after startLocationServices and false again
     * after Lifecycle.onDestroy.
     */
    interface Setup {
        boolean areLocationServicesRunning();

        void startLocationServices(Context context, LocationServicesCallback callback);
    }

    /**
     * Answers a start request. CalvitiaCoreApi always answers on the main thread and only with
     * onSuccess.
     */
    interface LocationServicesCallback {
        void onSuccess();

        void onFailure(SdkError error);
    }

    /**
     * Methods taking a Consumer answer later. The others return at once from what is already held,
     * so getEntity with ids and getCachedEntity give null for a property whose data isn't loaded.
     */
    interface Properties {
        /** The catalogue by property id; null or empty while it is not known yet. */
        void getInfos(Consumer<Map<Integer, PropertyInfo>> result);

        PropertyInfo getInfo(int propertyId);

        /**
         * In CalvitiaCoreApi this is -1 while the map has selected no property.
         */
        int getSelectedProperty();

        /**
         * A buildingId of 0 or below matches any building; otherwise the entity must belong to
         * that building.
         */
        Entity getEntity(int propertyId, int buildingId, int entityId);

        /**
         * The asynchronous form of getCachedEntity. Its result may be null, including when the
         * lookup fails.
         */
        void getEntity(EntityZone entityZone, Consumer<Entity> result);

        /** The entity if its property's data is loaded, else null. */
        Entity getCachedEntity(EntityZone entityZone);

        void getSearchEntityListByPropertyId(int propertyId, Consumer<Collection<SearchEntity>> result);

        void getCategories(int propertyId, Consumer<CategoriesResult> result);

        /**
         * Returns at once without waiting for the catalogue, so it can give UNKNOWN before the
         * catalogue is first fetched.
         */
        DownloadStatus getDownloadStatus(int propertyId);

        /**
         * There are two overloads: this one reports completion only, and the next reports progress
         * only. No overload takes both.
         */
        void startDownload(int propertyId, PropertyDownloadManager.OnCompleteListener listener);

        void startDownload(int propertyId, PropertyDownloadManager.OnProgressListener listener);

        void stopDownload(int propertyId);

        /**
         * The consumer gets the deletion's boolean result. In CalvitiaCoreApi it gets null when
         * the deletion throws.
         */
        void delete(int propertyId, Consumer<Boolean> result);
    }

    interface Buildings {
        BuildingInfo getBuildingInfo(int buildingId);

        BuildingData getCachedBuildingData(int buildingId);
    }

    /**
     * Positions and headings of the user. To undo a registration, call the remove method with the
     * same listener object that was added.
     */
    interface Location {
        Position getLastKnownPosition();

        IZone getCurrentUserZone();

        boolean hasInit();

        /** The device's rough location, or null. */
        void getQuickRoughEstimate(Consumer<android.location.Location> result);

        boolean addPositionChangeListener(PositionChangeListener listener);

        boolean removePositionChangeListener(PositionChangeListener listener);

        boolean addPositionAnimationListener(PositionAnimationListener listener);

        boolean removePositionAnimationListener(PositionAnimationListener listener);

        boolean addPositionVisibilityListener(PositionVisibilityListener listener);

        boolean removePositionVisibilityListener(PositionVisibilityListener listener);

        boolean addNearbyPropertiesChangedListener(NearbyPropertiesChangedListener listener);

        boolean removeNearbyPropertiesChangedListener(NearbyPropertiesChangedListener listener);

        boolean addPhoneHeadingChangeListener(PhoneHeadingChangeListener listener);

        boolean removePhoneHeadingChangeListener(PhoneHeadingChangeListener listener);

        boolean addPhoneHeadingAccuracyChangeListener(PhoneHeadingAccuracyChangeListener listener);

        boolean removePhoneHeadingAccuracyChangeListener(PhoneHeadingAccuracyChangeListener listener);

        boolean addUserHeadingChangeListener(UserHeadingChangeListener listener);

        boolean removeUserHeadingChangeListener(UserHeadingChangeListener listener);

        boolean addFusedUserHeadingChangeListener(FusedUserHeadingChangeListener listener);

        boolean removeFusedUserHeadingChangeListener(FusedUserHeadingChangeListener listener);

        /**
         * This listener and PositionAnimationListener have the same signature but are separate
         * types, so each registers only through its own add and remove methods.
         */
        interface PositionChangeListener {
            void accept(Position position);
        }

        interface PositionAnimationListener {
            void accept(Position position);
        }

        interface PositionVisibilityListener {
            void accept(boolean visible);
        }

        /**
         * Both methods take sets of property ids, so one call can report several properties.
         */
        interface NearbyPropertiesChangedListener {
            void onAdded(HashSet<Integer> propertyIds);

            void onRemoved(HashSet<Integer> propertyIds);
        }
    }

    /** Headings are in degrees clockwise from north. */
    interface PhoneHeadingChangeListener {
        void onPhoneHeadingChange(float heading);
    }

    interface PhoneHeadingAccuracyChangeListener {
        void onPhoneHeadingAccuracyChange(Confidence confidence);
    }

    interface UserHeadingChangeListener {
        void onUserHeadingChange(float heading);
    }

    interface FusedUserHeadingChangeListener {
        void onFusedUserHeadingChange(float heading);
    }

    /**
     * The listener passed to startNavigation is separate from the ones registered with
     * addRoutingStatusListener.
     */
    interface Routing {
        void requestRouting(RouteRequest request, RoutingRequestCallback callback);

        /** The way from the user's position to the location; null when there is none. */
        void getDistanceTimeEstimate(IMercatorZone location, RouteOptions routeOptions, Consumer<DistanceTime> result);

        void addRoutingStatusListener(RoutingStatusCallback listener);

        void removeRoutingStatusListener(RoutingStatusCallback listener);

        /** @param listener also told of this navigation's events, may be null */
        void startNavigation(Route route, RoutingStatusCallback listener);

        void stopNavigation();

        RouteNode getCurrentInstruction();
    }

    /**
     * The details Bundle may be null. In AnalyticsImpl, every method returns before the event is
     * posted.
     */
    interface Analytics {
        void updateScreen(String screenName);

        void updateScreen(String screenName, Bundle details);

        void addSearchEvent(String screenName, String key, String text, Bundle details);

        /**
         * searchable may be null; AnalyticsImpl then records only the action.
         */
        void addMapAnalyticsEvent(ISearchable searchable, MapAnalyticsActionType actionType);

        void addDeeplinkEvent(String url);
    }

    interface Utilities {
        /** Metres on the ground between two points. */
        double getDistance(IMercator from, IMercator to);

        /**
         * In CalvitiaCoreApi every call returns the same repository instance.
         */
        MetaDataRepository getMetaDataRepository();
    }

    interface Marketing {
        /** The provider of campaign feeds, or null when there is none. */
        FeedProvider getFeedProvider();
    }

    /**
     * Both the feed adapter and the selected entity come back through consumers, not return
     * values.
     */
    interface FeedProvider {
        /** Hands over a list of the entity's feeds to show (the second consumer) and the entity a tapped feed leads to. */
        void setFeedView(Context context, Entity entity, Consumer<Entity> onEntitySelected, Consumer<RecyclerView.Adapter<?>> onFeedView);

        void getFeedByPropertyCampaignId(int propertyId, String campaignId, Consumer<Feed> result);

        /** Carries out the campaign's action; hands over the entity to show, or null. */
        void performActionOnFeed(int propertyId, String campaignId, Consumer<Entity> result);
    }
}
