/*
 * Declares the map UI contract as one root interface whose accessors hand out narrower nested
 * facets: lifecycle, setup, tags, custom UI, itinerary, utilities, locale and events, alongside
 * the underlying MapApi. Most operations that produce data pass it to a Consumer or callback
 * instead of returning it. Setup takes the host's providers for alerts, app navigation and
 * location sharing.
 */
package com.calvitia.ui;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.map.MapApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.SdkError;
import com.calvitia.positioning.SdkStatusUpdate;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.RoutingRequestCallback;
import com.calvitia.positioning.coreObjects.RoutingResponse;
import com.calvitia.positioning.coreObjects.Waypoint;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.data.local.db.repositories.tags.TagInfo;
import com.calvitia.ui.models.beans.map.ItineraryItem;
import com.calvitia.ui.search.SearchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The map UI API: sets up the map screen over a {@link MapApi} and gives access to its tags,
 * itinerary, custom UI, locale and events.
 */
public interface MapUiApi {

    MapApi getMapApi();

    Lifecycle lifecycle();

    Setup setup();

    Tags tags();

    CustomUi customUi();

    Itinerary itinerary();

    Utils utils();

    Locale locale();

    Events events();

    /**
     * Receives progress from Setup.initialize; the two location-service methods have empty default
     * bodies, so an implementer overrides them only when it needs those events.
     */
    interface MapUiInitCallback {
        void onSuccess();

        void onFailure(SdkError error);

        void onStatusUpdate(SdkStatusUpdate statusUpdate);

        void onCoreInitialized();

        void onMapInitialized();

        default void onLocationServicesGranted() {
        }

        default void onLocationServicesDisabled() {
        }
    }

    interface Setup {
        void initialize(CustomParams params, MapUiInitCallback callback);

        /**
         * Same as the two-argument form but also takes a CoreApi.LocationServicesCallback for
         * location-service events.
         */
        void initialize(CustomParams params, MapUiInitCallback callback, CoreApi.LocationServicesCallback locationCallback);

        boolean isInitialized();

        void requestLocationPermissions();

        void setAlertProvider(AlertProvider alertProvider);

        void setAppNavigationProvider(AppNavigationProvider appNavigationProvider);

        void setLocationShareProvider(LocationShareProvider locationShareProvider);
    }

    /**
     * Each method mirrors the Activity callback of the same name, so a host can forward each one
     * from its own override.
     */
    interface Lifecycle {
        void onResume();

        void onPause();

        void onDestroy();

        boolean onBackPressed();

        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

        /**
         * Takes the activity together with the new Configuration.
         */
        void onConfigurationChanged(AppCompatActivity activity, Configuration newConfig);
    }

    interface Tags {
        void setEnableTagUI(boolean enableTagUI);

        void setCustomTag(Tag customTagData);

        void showAllCustomTagsOnMap(boolean display);

        /**
         * The created Tag is handed to the Consumer rather than returned.
         */
        void createCustomTag(TagInfo customTagLocation, MercatorZone zone, Consumer<Tag> customTagData);

        void updateCustomTag(TagInfo customTag, Consumer<Tag> newCustomTag);

        void deleteCustomTag(int customTagId, Consumer<Tag> deletedCustomTag);

        /**
         * Takes a list of tag ids; the outcome comes back as a single Boolean through the
         * Consumer, not one result per id.
         */
        void deleteCustomTags(ArrayList<Integer> tagsId, Consumer<Boolean> success);

        /**
         * The Consumer receives every custom tag as one List.
         */
        void requestAllCustomsTags(Consumer<List<Tag>> callback);
    }

    interface CustomUi {
        void enableCustomUI(boolean isCustom);

        void injectCustomUI(Fragment injectedFragment);

        void setMapViewVisibility(int visibility);
    }

    /**
     * A positional list of ItineraryItem; mutators report their outcome as a boolean,
     * ItemChangeListener receives the whole item list and ErrorMessageListener receives message
     * strings.
     */
    interface Itinerary {
        void reset();

        boolean add(ItineraryItem item);

        boolean addAll(List<ItineraryItem> items);

        boolean setAll(List<ItineraryItem> items);

        /**
         * Replaces the item at an index, unlike add, which appends.
         */
        boolean set(int atPosition, ItineraryItem item);

        ItineraryItem get(int position);

        boolean removeByIndex(int position);

        /**
         * Three removal forms: by index, by Waypoint or by ItineraryItem.
         */
        boolean removeByWaypoint(Waypoint item);

        boolean removeByItineraryItem(ItineraryItem item);

        /**
         * Both arguments are positions in the itinerary list.
         */
        boolean swapItems(int fromIdx, int toIdx);

        boolean isStartValid();

        boolean areAllDestinationsValid();

        boolean isStartCurrentLocation();

        /**
         * The routing result goes to the callback rather than being returned.
         */
        void processRoutingRequest(RoutingRequestCallback callback);

        boolean updateTag(Tag tag);

        List<ItineraryItem> getItinerary();

        boolean addItemChangeListener(ItemChangeListener listener);

        boolean removeItemChangeListener(ItemChangeListener listener);

        boolean addErrorMessageListener(ErrorMessageListener listener);

        boolean removeErrorMessageListener(ErrorMessageListener listener);

        interface ItemChangeListener {
            void onItineraryItemChanged(List<ItineraryItem> items);
        }

        interface ErrorMessageListener {
            void onErrorMessage(String message);
        }
    }

    interface Utils {
        /** The callback gets null when there is no map screen to choose on. */
        void chooseMercatorZone(Consumer<MercatorZone> choiceSelectedCallback);
    }

    interface Locale {
        String getLocationLongName();
    }

    interface Events {
        /**
         * The event's data travels in an Android Bundle.
         */
        void mapFragmentEvent(Bundle bundle);

        void launchRoutePreview(RoutingResponse routingResponse);

        boolean setSearchListener(SearchListener searchListener);
    }

    /**
     * Supplied by an alerts module: alerts on places and routes.
     */
    interface AlertProvider {
        boolean hasAlerts(Entity entity);

        Fragment getEntityAlertListFragment(Entity entity);

        /**
         * The built Fragment goes to the Consumer rather than being returned, unlike
         * getEntityAlertListFragment.
         */
        void createAlertListPartialFragment(List<Integer> routeAlerts, Consumer<Fragment> callback);

        /**
         * The FragmentManager is supplied so the dialog can be shown; any MercatorZone the dialog
         * produces is passed to onZone.
         */
        void displayAlertListDialog(List<Integer> alertIds, FragmentManager fragmentManager, Consumer<MercatorZone> onZone);
    }

    /** Supplied by a location-share module. */
    interface LocationShareProvider {
    }

    /** Supplied by the host app to navigate outside the map. */
    interface AppNavigationProvider {
    }
}
