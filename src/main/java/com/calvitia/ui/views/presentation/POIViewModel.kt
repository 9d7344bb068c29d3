/*
 * Loads the details shown for a selected point of interest (a building or a map entity) or for a
 * marketing event feed, and publishes each result as a POIUiState through one shared StateFlow.
 * getPoiView sets Loading and picks a path by POI type: buildings go through getBuildingDetails,
 * which stores the property info so fetchTimeOfOperation can use its timezone, and entities go
 * through getPoiEntityDetails. The entity path gathers name, region, social links, opening hours,
 * distance and tags into a PoiEntity, publishes it, then marks the entity as just viewed and
 * reports an analytics screen. Every coroutine here runs in viewModelScope on the dispatcher from
 * coroutineDispatcherProvider.IO(), so state is set from background threads, and whichever request
 * finishes last sets the state. Favorite status is read and written through a
 * SavedEntitiesRepository built anew for each call.
 */
package com.calvitia.ui.views.presentation

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calvitia.corepositioning.cppObjects.swig.Common
import com.calvitia.corepositioning.cppObjects.swig.IMercatorZone
import com.calvitia.positioning.AnalyticsImpl
import com.calvitia.positioning.CoreApi
import com.calvitia.positioning.core.network.property_metadata.StringsHelper
import com.calvitia.positioning.coreObjects.Entity
import com.calvitia.positioning.coreObjects.Hours
import com.calvitia.positioning.coreObjects.PropertyInfo
import com.calvitia.positioning.coreObjects.RouteOptions
import com.calvitia.positioning.coreObjects.Waypoint
import com.calvitia.ui.R
import com.calvitia.ui.data.local.db.SavedEntitiesDbHelper
import com.calvitia.ui.data.local.db.SavedEntitiesRepository
import com.calvitia.ui.domain.Building
import com.calvitia.ui.domain.Event
import com.calvitia.ui.domain.PoiEntity
import com.calvitia.ui.domain.PoiView
import com.calvitia.ui.map.selected_entity.TimebarHelper
import com.calvitia.ui.models.property.TimeBar
import com.calvitia.ui.utils.DistanceStringHelper
import com.calvitia.ui.utils.common.Constants
import com.calvitia.ui.utils.common.Settings
import java.util.Arrays
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.Objects
import java.util.function.Consumer
import java.util.stream.Collectors
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Every core lookup goes through coreApi.
 */
open class POIViewModel(
    private val coreApi: CoreApi,
    private val coroutineDispatcherProvider: CoroutineDispatcherProvider
) : ViewModel() {

    /**
     * POIInfoLoaded can carry a null poiView when no building info is found, and Error carries a
     * string resource id rather than text.
     */
    sealed class POIUiState {
        object Loading : POIUiState()
        class POIInfoLoaded(val poiView: PoiView?) : POIUiState()
        class Error(val errorMessage: Int) : POIUiState()
    }

    /**
     * Starts as Loading, so a collector sees Loading before any request has run.
     */
    private val _uiState = MutableStateFlow<POIUiState>(POIUiState.Loading)
    val uiState: StateFlow<POIUiState> = _uiState

    /**
     * Written only by getBuildingDetails and read only by fetchTimeOfOperation for its timezone;
     * it keeps the value from the last building whose property was found, and while it is null no
     * opening-hours bar is built for buildings.
     */
    private var propertyInfo: PropertyInfo? = null

    fun getPoiView(
        poiType: Constants.POIType,
        buildingId: Int,
        propertyId: Int,
        entityId: Int,
        context: Context
    ) {
        // Loading is set before dispatching, so a view already showing a POI falls back to Loading
        // until the new result arrives.
        viewModelScope.launch(coroutineDispatcherProvider.IO()) {
            _uiState.value = POIUiState.Loading

            // Any other POIType value does nothing more, so the state stays Loading.
            when (poiType) {
                Constants.POIType.BUILDING -> getBuildingDetails(buildingId, context.resources)
                Constants.POIType.ENTITY -> {
                    // A null result is turned into an Error state by getPoiEntityDetails.
                    val poi = coreApi.properties().getEntity(propertyId, buildingId, entityId)
                    getPoiEntityDetails(poi, context)
                }

                else -> {}
            }
        }
    }

    /**
     * The feed arrives in a callback, and the Event built from it replaces the current state; the
     * null, empty string and -1 arguments are passed as constants rather than taken from the feed.
     */
    fun getLocationMarketingEventFeed(
        propertyId: Int,
        campaignId: String,
        marketingProvider: CoreApi.FeedProvider
    ) {
        viewModelScope.launch(coroutineDispatcherProvider.IO()) {
            marketingProvider.getFeedByPropertyCampaignId(
                propertyId,
                campaignId
            ) { feed ->
                val event = Event(
                    feed.campaignId,
                    feed.label,
                    feed.feature,
                    feed.startDate,
                    feed.endDate,
                    feed.startTime,
                    feed.endingTime,
                    feed.eventButtonName,
                    feed.headline,
                    feed.title,
                    null,
                    "",
                    feed.imageUrls,
                    -1,
                    -1,
                    null,
                    feed.description
                )

                // MutableStateFlow is thread-safe, so setting the value from inside the provider's
                // callback is allowed.
                _uiState.value = POIUiState.POIInfoLoaded(event)
            }
        }
    }

    /**
     * navigateToMap runs only when the callback hands back a non-null location; otherwise nothing
     * happens and the UI state is left as it is.
     */
    fun performLocationEventFeedAction(
        propertyId: Int,
        campaignId: String,
        marketingProvider: CoreApi.FeedProvider,
        navigateToMap: Consumer<Entity>
    ) {
        viewModelScope.launch(coroutineDispatcherProvider.IO()) {
            marketingProvider.performActionOnFeed(propertyId, campaignId) { location ->
                location?.let { navigateToMap.accept(it) }
            }
        }
    }

    /**
     * Launches its own coroutine, so it returns at once. The property info is fetched before the
     * Building is built because fetchTimeOfOperation reads its timezone, and a building without a
     * propertyId leaves the previous propertyInfo in place.
     */
    private fun getBuildingDetails(
        buildingId: Int,
        resources: Resources
    ) {
        viewModelScope.launch(coroutineDispatcherProvider.IO()) {
            try {
                val buildingInfo = coreApi.buildings().getBuildingInfo(buildingId)
                buildingInfo?.propertyId?.let { propertyId ->
                    propertyInfo = coreApi.properties().getInfo(propertyId)
                }
                val poiView = buildingInfo?.let {
                    // Missing text fields become empty strings and missing cover images an empty
                    // list; the raw hours list is passed on as well as the TimeBar built from it.
                    Building(
                        buildingInfo.phoneNumber ?: "",
                        buildingInfo.website ?: "",
                        fetchTimeOfOperation(buildingInfo.hoursList, resources),
                        buildingInfo.longName ?: "",
                        buildingInfo.address ?: "",
                        buildingInfo.coverImagesUrls ?: mutableListOf(),
                        buildingInfo.buildingId,
                        0,
                        buildingInfo.hoursList,
                        buildingInfo.description ?: ""
                    )
                }

                // When getBuildingInfo returns null this publishes POIInfoLoaded with a null view,
                // not an Error.
                _uiState.value = POIUiState.POIInfoLoaded(poiView)

            } catch (e: Exception) {
                // Any exception from the core lookups or from building the view ends in this
                // generic property error.
                _uiState.value = POIUiState.Error(R.string.ui_property_error)
            }
        }
    }

    /**
     * Returns null when there is no stored property info or it has no timezone. The calendar is
     * moved into the property's timezone, so "today" is the property's local day. The first two
     * shifts that match today, in list order, become the current and the next shift; with three
     * Monday shifts on a Monday, only the first two are used.
     */
    private fun fetchTimeOfOperation(
        hoursList: MutableList<Hours>?,
        resources: Resources
    ): TimeBar? {
        val now = Calendar.getInstance(Locale.getDefault())
        propertyInfo?.timezone?.let { tz ->
            now.setTimeZone(tz)

            // A null hours list counts as no shifts.
            val shifts = hoursList?.stream()
                ?.filter(Objects::nonNull)
                ?.filter { hours -> hours.isDayOfWeekMatch(now) }
                ?.limit(2)
                ?.collect(Collectors.toList()) ?: mutableListOf()

            val currentShift: Hours?
            val futureShift: Hours?

            when (shifts.size) {
                1 -> {
                    currentShift = shifts.get(0)
                    futureShift = null
                }

                2 -> {
                    currentShift = shifts.get(0)
                    futureShift = shifts.get(1)
                }

                else -> {
                    // With no shift today both are null, but a TimeBar is still requested below;
                    // processHoursList returns null in that case instead.
                    currentShift = null
                    futureShift = null
                }
            }

            return TimebarHelper(resources, tz).createTimeBarWithResources(
                currentShift,
                futureShift
            )
        }

        return null
    }


    /**
     * The null check runs on the caller's thread before any coroutine starts, so the Error state
     * is set at once.
     */
    fun getPoiEntityDetails(entity: Entity?, context: Context) {

        if (entity == null) {
            _uiState.value = POIUiState.Error(R.string.error)
            return
        }

        viewModelScope.launch(coroutineDispatcherProvider.IO()) {
            // Built with the application context so the database helper singleton does not hold on
            // to an Activity.
            val savedEntitiesRepository = SavedEntitiesRepository(
                coreApi,
                SavedEntitiesDbHelper.getInstance(context.applicationContext)
            )
            // An entity with no saved record counts as not favorite.
            val savedEntitiesEntity = savedEntitiesRepository.getFavoriteEntity(entity)
            var isFavorite = false
            if (savedEntitiesEntity != null) {
                isFavorite = savedEntitiesEntity.isFavorite
            }

            // Prefer the long name, fall back to the short name
            val name = if (!TextUtils.isEmpty(entity.longName)) {
                entity.longName
            } else {
                entity.shortName
            }
            val coverImages = entity.coverImageUrls
            val tag = entity.categoryName

            // Regional Data
            val regionName: String = processRegionName(entity, coreApi)
            val phoneNumber = entity.phone
            val website = entity.website

            // Social media Map
            val socialMediaMap = processSocialMedia(entity.socialMedia)

            // Timebar MVC
            val timebarMVC = processHoursList(entity, context.resources)
            val hoursList = this@POIViewModel.getHoursList(entity)

            // Distance
            val distance = processDistance(entity, context.applicationContext)

            // Description
            val description = entity.description

            // Additional Information Tags
            val tags = processTags(entity)


            // The false passed here is overwritten by the isFavorite assignment just below.
            val poiData = PoiEntity(
                "", phoneNumber, website, tag, socialMediaMap,
                distance, regionName, tags, false, timebarMVC, name, "",
                coverImages,
                entity.entityId, 0, hoursList, description
            )
            poiData.isFavorite = isFavorite

            // Published before the entity is recorded as just viewed and before analytics, so the
            // UI does not wait on either.
            _uiState.value = POIUiState.POIInfoLoaded(poiData)

            savedEntitiesRepository.updateAsJustViewedByEntity(entity)

            // Analytics are sent only for entities that carry a search entity, under the screen
            // name "MAP:SELECT_ENTITY" with a waypoint built from it.
            val searchEntity = entity.searchEntity
            if (searchEntity != null) {
                val waypoint: Waypoint = Waypoint.from(searchEntity)
                coreApi.analytics().updateScreen(
                    "MAP:SELECT_ENTITY",
                    AnalyticsImpl.AnalyticsBundleBuilder()
                        .setWaypoint(waypoint)
                        .build()
                )
            }

        }

    }

    /**
     * Uses the entity's own hours, or for a BUILDING or PROPERTY entity the hours of that building
     * or property. Today's shifts are matched against the device's default timezone, while the
     * TimeBar is built in the property's timezone. It returns null unless at least one shift
     * matches today and the property info is found.
     */
    private fun processHoursList(
        entity: Entity?,
        resources: Resources
    ): TimeBar? {
        val chosenHoursList = if (entity?.hoursList != null) {
            entity.hoursList
        } else {
            when (entity?.mapDataType) {
                Common.MapDataType.BUILDING -> coreApi.buildings().getBuildingInfo(entity.buildingId)?.hoursList
                Common.MapDataType.PROPERTY -> coreApi.properties().getInfo(entity.propertyId)?.hoursList
                else -> null
            }
        }

        // Covers a null entity and an entity of another map type without its own hours.
        if (chosenHoursList == null) {
            return null
        }

        val currentShift: Hours?
        val futureShift: Hours?

        val hoursList = chosenHoursList.stream()
            .filter(Objects::nonNull)
            .peek { hours -> hours.dayOfWeek }
            .filter { h -> h.isDayOfWeekMatch(Calendar.getInstance(Locale.getDefault())) }
            .limit(2)
            .collect(Collectors.toList())

        // As in fetchTimeOfOperation, the first matching shift is the current one and the second
        // is the next.
        when (hoursList.size) {
            1 -> {
                currentShift = hoursList[0]
                futureShift = null
            }

            2 -> {
                currentShift = hoursList[0]
                futureShift = hoursList[1]
            }

            else -> {
                currentShift = null
                futureShift = null
            }
        }

        if (entity == null) {
            return null
        }

        val propertyId = entity.propertyId
        // Unlike the building path, no shift today means no TimeBar at all.
        if (currentShift != null) {
            val propertyInfo = coreApi.properties().getInfo(propertyId)
            if (propertyInfo != null) {
                val tz = propertyInfo.timezone

                return TimebarHelper(resources, tz).createTimeBarWithResources(
                    currentShift,
                    futureShift
                )
            }
        }

        return null
    }


    /**
     * Returns the entity's own hours, falling back to the hours of its building or property.
     *
     * @see Entity.getHoursList
     */
    private fun getHoursList(entity: Entity): MutableList<Hours>? {
        // Uses the same fallback as the start of processHoursList and gives back the raw list
        // rather than a TimeBar.
        return if (entity.hoursList != null) {
            entity.hoursList
        } else {
            when (entity.mapDataType) {
                Common.MapDataType.BUILDING -> coreApi.buildings().getBuildingInfo(entity.buildingId)?.hoursList
                Common.MapDataType.PROPERTY -> coreApi.properties().getInfo(entity.propertyId)?.hoursList
                else -> null
            }
        }
    }

    /**
     * Gets the region name
     */
    private fun processRegionName(
        entity: Entity,
        coreApi: CoreApi
    ): String {

        // Without property info the region is always an empty string.
        val propertyInfo = coreApi.properties().getInfo(entity.propertyId)
        if (propertyInfo == null) {
            return ""
        }

        if (entity.mapDataType == Common.MapDataType.PROPERTY) {
            // If the parent is the property, show the property name
            return propertyInfo.longName ?: propertyInfo.shortName
        } else {
            // If there's more than one building listed in the property, show their name, otherwise return an empty string as above
            val buildingCount =
                propertyInfo.buildingInfos.values.stream()
                    .filter { b -> !b.isInactive }
                    .count()
            // With two active buildings the entity's building name is shown; with one, the
            // building name adds nothing and an empty string is returned.
            if (buildingCount > 1) {
                // Prefer the long name, otherwise the short name
                val buildingInfo = propertyInfo.buildingInfos[entity.buildingId]
                return buildingInfo!!.longName ?: buildingInfo.shortName
            }
        }
        return ""
    }

    /**
     * The distance from the current position to this entity's position. It suspends until the
     * estimate's callback has computed it.
     */
    private suspend fun processDistance(entity: Entity, context: Context): String = suspendCoroutine { continuation ->

        // The estimate arrives in a callback. -1.0 marks "no route", and a distance of zero or
        // less yields an empty string.
        coreApi.routing().getDistanceTimeEstimate(
            entity.location as IMercatorZone,
            RouteOptions(true, false)
        ) { distanceTimeEstimate ->
            var distance =
                if (distanceTimeEstimate != null) distanceTimeEstimate.distanceMeters else -1.0

            // No route available.  Let's do a straight line distance if we can
            if (distance == -1.0) {
                // The straight-line distance runs from the entity's text location to the last
                // known position; if either is null the distance stays -1.0 and the result is an
                // empty string.
                val location = coreApi.locations().lastKnownPosition
                if (entity.textLocation != null && location != null) {
                    distance = coreApi.utilities()
                        .getDistance(entity.textLocation, location)
                }
            }

            // If we found a distance, then show the distance
            continuation.resume(if (distance > 0) {
                // Get the user's pref'd unit from settings
                // 1 == Metric, otherwise Imperial
                val pref = Settings.getDistanceUnit(context)
                val distString =
                    if (pref == Settings.DISTANCE_UNIT_METRIC) {
                        DistanceStringHelper.getRoundedMetricDistanceString(distance)
                    } else {
                        DistanceStringHelper.getRoundedImperialDistanceString(distance)
                    }

                // An empty string is also used when the helper returns null.
                distString?.asString() ?: ""
            } else "")
        }
    }

    // <editor-fold desc="Process Tag data">
    /**
     * Method to get all data that we want to show for the given entity.  This includes the top level
     * category, sub categories and keywords.
     */
    private fun processTags(entity: Entity): MutableList<String> {

        // Collects the category, sub-category names and keywords, then trims, de-duplicates and
        // sorts them together.
        val tags = mutableListOf<String>()

        // Category
        if (!TextUtils.isEmpty(entity.categoryName)) {
            // The category and sub-category names are title-cased, while keywords keep their case
            // apart from the MPD rewrite.
            tags.add(StringsHelper.toTitleCase(entity.categoryName))
        }

        // SubCategories
        val categories = entity.subCategories.stream()
            .filter(Objects::nonNull)
            .map { category -> category.name }
            .filter { name -> !TextUtils.isEmpty(name) }
            .map(StringsHelper::toTitleCase)
            .collect(Collectors.toList())
        tags.addAll(categories)

        // Splitting "a,,MPD_x_y," gives "a", "", "MPD_x_y" once the trailing empty piece is
        // dropped; the empty piece is filtered out, and keywordToTag turns the rest into "a" and
        // "y".
        tags.addAll(
            Arrays.stream(
                entity.keywords
                    .split(",".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            )
                .filter { s -> !TextUtils.isEmpty(s) }
                .collect(Collectors.toList())
                .stream()
                .filter(Objects::nonNull)
                .map(this::keywordToTag)
                .collect(Collectors.toList())
        )

        // Trimming removes leading and trailing characters up to and including the space, distinct
        // then merges tags that differ only by that padding, and the sort is the case-sensitive
        // natural order of String.
        return tags.stream()
            .filter(this::hasText)
            .map { tag -> tag.trim { it <= ' ' } }
            .distinct()
            .sorted()
            .collect(Collectors.toList())
    }

    private fun hasText(text: String): Boolean {
        return text.isNotEmpty()
    }

    /**
     * The prefix check ignores case, so "mpd_food_Coffee" becomes "Coffee"; a keyword with the
     * prefix but no underscore is returned whole, because substringAfterLast then gives back the
     * original string.
     */
    private fun keywordToTag(keyword: String): String {
        val keywordUppercase = keyword.uppercase()
        if (keywordUppercase.startsWith("MPD")) {
            return keyword.substringAfterLast("_")
        } else {
            return keyword
        }
    }
    //</editor-fold>

    /**
     * For [Entity]s, [Entity.getSocialMedia] has links mapped to each social site.  This
     * method will iterate over that map, and remove all social medias that have no link
     *
     * @param socialMedia
     * @return
     */
    private fun processSocialMedia(socialMedia: Map<String, String>): Map<String, String> {
        // Entries with an empty link are dropped. The result is a new HashMap, so its order need
        // not follow the input map.
        val returnMap: MutableMap<String, String> = HashMap<String, String>()
        for ((key, value) in socialMedia) {
            if (!TextUtils.isEmpty(value)) {
                returnMap[key] = value
            }
        }

        return returnMap
    }


    /**
     * Marks the [Entity] saved from the Map, as favorite
     *
     * @param entity Pass the data of the [Entity] that needs to be marked or unmarked as favorite.
     */
    fun updateFavoriteEntity(
        entity: Entity,
        isFavorite: Boolean,
        context: Context
    ) {
        // A floorId above zero stores the entity with its floor; otherwise, for example with
        // floorId 0, the favorite is stored against the building with -1 for both entity and
        // floor.
        viewModelScope.launch(coroutineDispatcherProvider.IO()) {
            val savedEntitiesRepository = SavedEntitiesRepository(
                coreApi,
                SavedEntitiesDbHelper.getInstance(context.applicationContext)
            )

            // If it has floor info, then add it to the selected floor
            if (entity.floorId > 0) {
                savedEntitiesRepository.updateFavorite(
                    entity.propertyId,
                    entity.buildingId,
                    entity.entityId,
                    entity.floorId,
                    entity.entityNameKey,
                    isFavorite
                )
            } else {  // Otherwise, it's a building wide point, saved without entity and floor
                savedEntitiesRepository.updateFavorite(
                    entity.propertyId,
                    entity.buildingId,
                    -1,
                    -1,
                    entity.entityNameKey,
                    isFavorite
                )
            }
        }
    }
}
