/*
 * Stores app settings in several named SharedPreferences files, with file names and some keys
 * taken from string resources. One process-wide instance, built from the application context,
 * serves every caller. Each method first reopens its file into the shared preferences field and
 * then reads or writes, so that field only holds whichever file was opened last. The itinerary
 * list and route options are kept as Gson JSON strings. Other settings are stored as primitives or
 * strings under fixed keys. Writes use apply(), so a later read in the same process already sees
 * the new value.
 */
package com.calvitia.ui.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvitia.map.MapApi;
import com.calvitia.map.views.MapParams;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.ui.R;
import com.calvitia.ui.data.local.db.repositories.search.SearchRepository;
import com.calvitia.ui.models.beans.map.ItineraryItem;
import com.calvitia.ui.models.beans.map.RouteOptions;

import java.util.List;
import java.util.Objects;

public class PreferenceManager
{
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static PreferenceManager instance = null;
    /**
     * Every method overwrites this before using it, so no method depends on what an earlier call
     * left here.
     */
    private SharedPreferences preferences;
    /**
     * Always the application context, because getInstance converts whatever it is given.
     */
    private Context context;
    private final Gson gson;

    /**
     * The preferences field stays null until the first accessor runs.
     */
    private PreferenceManager(Context context)
    {
        this.context = context;
        gson = new Gson();
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance. After the first
     * call, the context argument is only dereferenced and otherwise ignored.
     */
    public static synchronized PreferenceManager getInstance(Context context)
    {
        if (null == instance) {
            instance = new PreferenceManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Replaces the whole stored list with the JSON of the given list, so callers must pass the
     * complete itinerary, not just the changes.
     */
    final void saveItineraryList(List<ItineraryItem> itineraryList)
    {
        preferences = Objects.requireNonNull(context).getSharedPreferences(context.getString(R.string.itinerary_preferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The anonymous TypeToken subclass keeps the generic element type for Gson.
        // getItineraryList reads with the same token, so both sides agree on the JSON shape.
        String itineraryJson = gson.toJson(itineraryList, new TypeToken<List<ItineraryItem>>() {}.getType());
        editor.putString(context.getString(R.string.itineraries), itineraryJson);
        editor.apply();
    }

    /**
     * Returns null when nothing is stored, or when parsing or lookup throws. Once the map setup is
     * initialized, each named item gets its SearchEntity re-resolved by name. Items with a null or
     * empty name, or with no match, keep whatever they were deserialized with.
     */
    final List<ItineraryItem> getItineraryList(MapApi mapApi, SearchRepository searchRepository)
    {
        preferences = Objects.requireNonNull(context).getSharedPreferences(context.getString(R.string.itinerary_preferences), Context.MODE_PRIVATE);
        String itineraryJson = preferences.getString(context.getString(R.string.itineraries), null);
        try {
            // Gson returns null for a null input string, which skips the block and reaches the
            // final return null. Items are updated in place, and the same list object is returned.
            List<ItineraryItem> itineraryItemList = gson.fromJson(itineraryJson, new TypeToken<List<ItineraryItem>>() {}.getType());
            // Before the map setup is initialized (the itinerary is made with the UI API), the
            // stored list is kept as it was saved.
            if (null != itineraryItemList) {
                for (ItineraryItem item : itineraryItemList) {
                    // The null and name checks come first, so mapApi.setup() is only queried for
                    // named items. A list holding only unnamed items never touches mapApi.
                    if (null != item && !TextUtils.isEmpty(item.getName()) && mapApi.setup().isInitialized()) {
                        SearchEntity searchEntity = searchRepository.getSearchEntityByNameKey(item.getName());
                        if (null != searchEntity) {
                            item.setSearchEntity(searchEntity);
                        }
                    }
                }
                return itineraryItemList;
            }
        } catch (Exception e) {
            // Catches any exception, such as malformed stored JSON or a failing repository lookup,
            // logs it and falls through to null.
            Logger.wtf(e, "getItineraryList: ");
        }
        return null;
    }

    public RouteOptions getRouteOptions()
    {
        preferences = Objects.requireNonNull(context).getSharedPreferences(context.getString(R.string.route_options_preferences), Context.MODE_PRIVATE);
        String routeOptionsJson = preferences.getString(context.getString(R.string.route_options), null);
        // A missing key yields null and therefore a default RouteOptions. Unlike getItineraryList,
        // parsing is not wrapped, so a parse exception from a malformed stored string reaches the
        // caller.
        RouteOptions routeOptions = gson.fromJson(routeOptionsJson, new TypeToken<RouteOptions>() {}.getType());
        return (null != routeOptions) ? routeOptions : new RouteOptions();
    }

    /**
     * Overwrites the stored options entirely. getRouteOptionsJson returns exactly the string
     * written here.
     */
    public void addRouteOptions(RouteOptions routeOptions)
    {
        preferences = Objects.requireNonNull(context).getSharedPreferences(context.getString(R.string.route_options_preferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String routeOptionsJson = gson.toJson(routeOptions, new TypeToken<RouteOptions>() {}.getType());
        editor.putString(context.getString(R.string.route_options), routeOptionsJson);
        editor.apply();
    }

    /**
     * Raw stored JSON, or null if addRouteOptions has never run or the key is absent.
     */
    public String getRouteOptionsJson()
    {
        preferences = Objects.requireNonNull(context).getSharedPreferences(context.getString(R.string.route_options_preferences), Context.MODE_PRIVATE);
        return preferences.getString(context.getString(R.string.route_options), null);
    }

    /**
     * clear() removes every key in the itinerary file, not only the list key written by
     * saveItineraryList.
     */
    public void clearItineraryPreferences()
    {
        preferences = Objects.requireNonNull(context).getSharedPreferences(context.getString(R.string.itinerary_preferences), Context.MODE_PRIVATE);
        preferences.edit().clear().apply();
    }

    public void setSpeechVoice(boolean isSpeakerOn)
    {
        // The routing_preferences file also holds the BASE_MAP_STYLE and MAP_PERSPECTIVE keys used
        // below.
        preferences = Objects.requireNonNull(context).getSharedPreferences(context.getString(R.string.routing_preferences), Context.MODE_PRIVATE);
        preferences.edit().putBoolean("SPEECH_VOICE", isSpeakerOn).apply();
    }

    public void setMapTypeOption(int baseMapStyle)
    {
        preferences = Objects.requireNonNull(context).getSharedPreferences(context.getString(R.string.routing_preferences), Context.MODE_PRIVATE);
        preferences.edit().putInt("BASE_MAP_STYLE", baseMapStyle).apply();
    }

    public int getMapTypeOption()
    {
        preferences = Objects.requireNonNull(context).getSharedPreferences(context.getString(R.string.routing_preferences), Context.MODE_PRIVATE);
        // The fallback reads MapParams.baseMapStyle at call time, so an unset preference follows
        // the current value of that static.
        return preferences.getInt("BASE_MAP_STYLE", MapParams.baseMapStyle);
    }

    public void setMapPerspective(int mapPerspective)
    {
        preferences = Objects.requireNonNull(context).getSharedPreferences(context.getString(R.string.routing_preferences), Context.MODE_PRIVATE);
        preferences.edit().putInt("MAP_PERSPECTIVE", mapPerspective).apply();
    }

    public int getMapPerspective()
    {
        preferences = Objects.requireNonNull(context).getSharedPreferences(context.getString(R.string.routing_preferences), Context.MODE_PRIVATE);
        // The same pattern applies here: an unset perspective follows the current
        // MapParams.mapPerspective.
        return preferences.getInt("MAP_PERSPECTIVE", MapParams.mapPerspective);
    }

    public void setDistancePreferences(int distanceUnit)
    {
        preferences = Objects.requireNonNull(context).getSharedPreferences(context.getString(R.string.distance_and_time_format), Context.MODE_PRIVATE);
        preferences.edit().putInt("DISTANCE_UNIT", distanceUnit).apply();
    }

    public void setTimePatternPreferences(String pattern)
    {
        preferences = Objects.requireNonNull(context).getSharedPreferences(context.getString(R.string.distance_and_time_format), Context.MODE_PRIVATE);
        preferences.edit().putString("DATE_TIME_PATTERN", pattern).apply();
    }

    public int getDistancePreference()
    {
        preferences = Objects.requireNonNull(context).getSharedPreferences(context.getString(R.string.distance_and_time_format), Context.MODE_PRIVATE);
        // Returns 0 when no unit has been saved.
        return preferences.getInt("DISTANCE_UNIT", 0);
    }

    public String getTimeFormatPreference()
    {
        preferences = Objects.requireNonNull(context).getSharedPreferences(context.getString(R.string.distance_and_time_format), Context.MODE_PRIVATE);
        // Used as a date-format pattern, this default renders a time such as 3:05 PM.
        return preferences.getString("DATE_TIME_PATTERN", "h:mm a");
    }

    public void setStagingPreferences(boolean useStaging)
    {
        preferences = Objects.requireNonNull(context).getSharedPreferences(context.getString(R.string.use_staging), Context.MODE_PRIVATE);
        // The file name comes from this module's resource, while the key comes from the
        // positioning module's R class. getStagingPreference uses the same pair, so the setter and
        // getter match.
        preferences.edit().putBoolean(context.getString(com.calvitia.positioning.R.string.use_staging), useStaging).apply();
    }

    public boolean getStagingPreference()
    {
        preferences = Objects.requireNonNull(context).getSharedPreferences(context.getString(R.string.use_staging), Context.MODE_PRIVATE);
        // Reads false until setStagingPreferences has been called.
        return preferences.getBoolean(context.getString(com.calvitia.positioning.R.string.use_staging), false);
    }

    public void setDynamicErrorBoundaryPreferences(boolean useDynamicErrorBoundary)
    {
        // The blue_dot_customization file holds three booleans, and each one reads false until it
        // is set.
        preferences = Objects.requireNonNull(context).getSharedPreferences(context.getString(R.string.blue_dot_customization), Context.MODE_PRIVATE);
        preferences.edit().putBoolean("DYNAMIC_ERROR_BOUNDARY", useDynamicErrorBoundary).apply();
    }

    public boolean getDynamicErrorBoundaryPreference()
    {
        preferences = Objects.requireNonNull(context).getSharedPreferences(context.getString(R.string.blue_dot_customization), Context.MODE_PRIVATE);
        return preferences.getBoolean("DYNAMIC_ERROR_BOUNDARY", false);
    }

    public void setRedDotForOutdoorsOnPropertyPreferences(boolean useRedDotForOutdoors)
    {
        preferences = Objects.requireNonNull(context).getSharedPreferences(context.getString(R.string.blue_dot_customization), Context.MODE_PRIVATE);
        preferences.edit().putBoolean("RED_DOT_FOR_OUTDOORS_ON_PROPERTY", useRedDotForOutdoors).apply();
    }

    public boolean getRedDotForOutdoorsOnPropertyPreference()
    {
        preferences = Objects.requireNonNull(context).getSharedPreferences(context.getString(R.string.blue_dot_customization), Context.MODE_PRIVATE);
        return preferences.getBoolean("RED_DOT_FOR_OUTDOORS_ON_PROPERTY", false);
    }

    public void setRedDotForOutdoorsOffPropertyPreferences(boolean useRedDotForOutdoors)
    {
        preferences = Objects.requireNonNull(context).getSharedPreferences(context.getString(R.string.blue_dot_customization), Context.MODE_PRIVATE);
        preferences.edit().putBoolean("RED_DOT_FOR_OUTDOORS_OFF_PROPERTY", useRedDotForOutdoors).apply();
    }

    public boolean getRedDotForOutdoorsOffPropertyPreference()
    {
        preferences = Objects.requireNonNull(context).getSharedPreferences(context.getString(R.string.blue_dot_customization), Context.MODE_PRIVATE);
        return preferences.getBoolean("RED_DOT_FOR_OUTDOORS_OFF_PROPERTY", false);
    }
}
