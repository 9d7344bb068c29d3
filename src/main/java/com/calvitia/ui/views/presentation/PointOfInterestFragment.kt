/*
 * Shows one map entity's details in a bottom sheet through a single RecyclerView adapter, and lets
 * the user route to it, call it, open its links, favorite it or add it to an itinerary. onAttach
 * takes the sheet listener and routing-error handler from the parent fragment, which must provide
 * both, and takes the alert and feed providers from the parent or the activity. onCreate builds
 * the activity-scoped view models and the request data from the arguments, and init then starts
 * three collectors that run while the fragment is started. They feed the loaded POI view into the
 * adapter, react to the map's selected entity by loading its details, alerts and feeds, and turn
 * routing errors into a location chooser, a dialog or a toast. selectedEntity and feedsAdapter are
 * the state these callbacks share.
 */
package com.calvitia.ui.views.presentation

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

import com.google.gson.Gson
import com.calvitia.CalvitiaBaseApplication
import com.calvitia.corepositioning.cppObjects.swig.RouteErrorType
import com.calvitia.positioning.CoreApi
import com.calvitia.positioning.CalvitiaCoreApi
import com.calvitia.positioning.coreObjects.Entity
import com.calvitia.positioning.coreObjects.EntityZone
import com.calvitia.positioning.coreObjects.EntityZoneDistance
import com.calvitia.positioning.coreObjects.SearchEntity
import com.calvitia.ui.MapUiApi
import com.calvitia.ui.CalvitiaMapUiApiProvider
import com.calvitia.ui.R
import com.calvitia.ui.data.local.db.repositories.tags.Tag
import com.calvitia.ui.data.local.db.savedroutes.RouteData
import com.calvitia.ui.databinding.FragmentPoiBinding
import com.calvitia.ui.domain.PoiView
import com.calvitia.ui.managers.PreferenceManager
import com.calvitia.ui.map.LocationChooserDialog
import com.calvitia.ui.map.MapViewModel
import com.calvitia.ui.map.RoutingErrorHandler
import com.calvitia.ui.models.beans.map.ItineraryItem
import com.calvitia.ui.models.internal.LocationChooserModel
import com.calvitia.ui.utils.common.Constants
import com.calvitia.ui.views.adapters.PoiAdapter

import java.util.stream.Collectors

import kotlinx.coroutines.launch

/**
 * Listens to the LocationChooserDialog shown by showLocationChooser, whose picks come back through
 * onLocationSelected and onSelectLocationManually.
 */
class PointOfInterestFragment : BaseFragment<FragmentPoiBinding>(), LocationChooserDialog.EventListener {
    /**
     * Assigned in onCreate only when mapUiApi is non-null; any later use before that throws for an
     * uninitialized lateinit.
     */
    lateinit var mapViewModel: MapViewModel

    /**
     * The parent fragment must implement this, or onAttach throws.
     */
    interface BottomSheetListener {
        fun expandEntityDetailView()
        fun collapseEntityDetailView()
        fun setBottomSheetDraggable(draggable: Boolean)
        fun setCollapsedEntityDetailViewHeight(dp: Int)
    }

    private var bottomSheetListener: BottomSheetListener? = null
    /**
     * Set from each non-null value of showSelectedEntityDetailLiveData in init; navigation,
     * itinerary, favorite and alert handling all read it, and it stays null until the first value
     * arrives.
     */
    private var selectedEntity: Entity? = null
    private var routingErrorHandler: RoutingErrorHandler? = null

    lateinit var poiViewModel: POIViewModel
    /**
     * Built in onCreate and dereferenced with !! in init, so init relies on onCreate having run
     * first.
     */
    private var requestData: POIRequestData? = null
    /**
     * Taken in onAttach from the parent fragment when it implements the interface, otherwise from
     * the activity, otherwise left null so no feeds are requested.
     */
    var feedProvider: CoreApi.FeedProvider? = null
    /** The last feeds handed over for the selected entity, or null when it has none. */
    private var feedsAdapter: RecyclerView.Adapter<*>? = null

    /**
     * Resolved like feedProvider; while it is null, hasAlerts returns false and no alert UI is
     * shown.
     */
    private var alertProvider: MapUiApi.AlertProvider? = null

    /**
     * RecyclerView Adapter
     */
    private val poiAdapter: PoiAdapter = PoiAdapter(
        onCollapseClick = {
            //Collapses bottom sheet
            bottomSheetListener?.collapseEntityDetailView()
        },
        onNavigationClick = {
            val myLocationItem = ItineraryItem.createFromCurrentLocation(
                getString(R.string.plan_my_route_my_location)
            )
            if (selectedEntity != null) {
                // Turned off until the routing callback enableNavigationButton turns it back on,
                // so the button stays off while this request runs.
                poiAdapter.setEnableNavigationButtonTo(false)
                // The route has two stops, in order: the current location, then the selected
                // entity.
                val points = arrayListOf(
                    myLocationItem,
                    ItineraryItem.createFromSearchEntity(SearchEntity.from(selectedEntity))
                )

                // The same point list is stored as JSON with the saved route options before
                // routing; when no options are saved, an empty string is stored.
                val pointsJson = Gson().toJson(points)
                val routeOptionsStr = PreferenceManager.getInstance(requireContext()).routeOptionsJson ?: ""
                mapViewModel.setSharedRouteData(RouteData(pointsJson, routeOptionsStr))
                mapViewModel.requestRouting(points, ::enableNavigationButton)
            }
        },
        onDetailsClick = {
            //Expands bottom sheet
            bottomSheetListener?.expandEntityDetailView()
        },
        onAddToItineraryClick = {
            val point = ItineraryItem.createFromSearchEntity(SearchEntity.from(selectedEntity))
            mapViewModel.onAddToItineraryClicked(point)
        },
        onCallToPoiClick = { phoneNumber ->
            if (phoneNumber.isNotEmpty()) {

                // Create the intent.
                @SuppressLint("IntentReset") val dialIntent = Intent(Intent.ACTION_DIAL)

                // Set the data for the intent as the phone number.
                dialIntent.data = Uri.parse("tel:$phoneNumber")

                // ACTION_DIAL only opens the dialer with the number filled in, so the user still
                // places the call.
                requireActivity().startActivity(dialIntent)
            }
        },
        onTapSocialMediaButton = { socialMediaUrl ->
            if (socialMediaUrl != null && socialMediaUrl.isNotEmpty()) {
                // Null or empty URLs were filtered out above, so only a non-empty string reaches
                // Uri.parse.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(socialMediaUrl)

                requireActivity().startActivity(intent)
            }
        },
        onRedirectToPoiUrl = { urlString ->
            if (urlString.isNotEmpty()) {
                // Same path as the social media button, but the URL parameter is non-null here, so
                // only the empty check is needed.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(urlString)

                requireActivity().startActivity(intent)
            }
        },
        onPerformFeedAction = null,
        onRedirectAlert = {
            //Expands bottom sheet
            bottomSheetListener?.expandEntityDetailView()
            onExpand()
        },
        onTapFavoritePOI = { isFavorite ->
            poiViewModel.updateFavoriteEntity(selectedEntity!!, isFavorite, requireActivity())
        }
    )

    override fun constructViewBinding(): ViewBinding {
        return FragmentPoiBinding.inflate(layoutInflater)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // check throws IllegalStateException with this message, so attaching under a parent that
        // lacks the interface fails right away.
        check(parentFragment is BottomSheetListener) { "parent fragment must implement " + BottomSheetListener::class.java.simpleName }

        bottomSheetListener = parentFragment as BottomSheetListener?

        check(parentFragment is RoutingErrorHandler) { "parent fragment must implement RoutingErrorHandler" }

        // Passed the same kind of check above, so this cast cannot fail.
        routingErrorHandler = parentFragment as RoutingErrorHandler?

        if (parentFragment is MapUiApi.AlertProvider) {
            // A provider on the parent fragment takes precedence over one on the activity.
            alertProvider = parentFragment as MapUiApi.AlertProvider
        } else if (activity is MapUiApi.AlertProvider) {
            alertProvider = activity as MapUiApi.AlertProvider
        }

        if (parentFragment is CoreApi.FeedProvider) {
            feedProvider = parentFragment as CoreApi.FeedProvider
        } else if (activity is CoreApi.FeedProvider) {
            feedProvider = activity as CoreApi.FeedProvider
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The application must be a CalvitiaBaseApplication, or this throws. Both view models are
        // scoped to the activity, so they are shared with other fragments of the same activity. If
        // coreApi or mapUiApi is null, the matching view model is never set and init cannot use
        // it.
        coreApi = (activity?.application as CalvitiaBaseApplication?)!!.getCoreApi(this.context)
        coreApi?.let {
            poiViewModel = ViewModelProvider(
                requireActivity(),
                ViewModelFactory(
                    it,
                    CoroutineDispatcherProvider()
                )
            ).get(POIViewModel::class.java)
        }
        // The cast throws ClassCastException when the hosting activity is not a
        // CalvitiaMapUiApiProvider.
        mapUiApi =(requireActivity() as CalvitiaMapUiApiProvider).provideCalvitiaUiApi()
        mapApi = mapUiApi?.mapApi
        mapUiApi?.let {
            mapViewModel = ViewModelProvider(
                requireActivity(),
                MapViewModel.createProvider(activity?.application, mapUiApi)
            ).get(MapViewModel::class.java)
        }
        // Missing arguments give 0 for every id; getInt also returns 0 for an absent key.
        val propertyId = arguments?.getInt("propertyId") ?: 0
        val buildingId = arguments?.getInt("buildingId") ?: 0
        val floorId = arguments?.getInt("floorId") ?: 0
        val entityId = arguments?.getInt("entityId") ?: 0

        // The type is always ENTITY, whatever the arguments hold.
        val poiType = Constants.POIType.ENTITY
        requestData = POIRequestData(poiType, propertyId, buildingId, floorId, entityId)
    }

    /**
     * Configure Recycler view
     */
    override fun init(viewBinding: ViewBinding) {

        // Uses the fragment's own binding property, not the viewBinding parameter.
        with(this.viewBinding.rvPoi) {
            layoutManager = LinearLayoutManager(context)
            adapter = poiAdapter
        }

        // repeatOnLifecycle cancels the collection when the fragment drops below STARTED and
        // restarts it on return, so each of the three collectors here only runs while it is
        // visible.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Any state other than POIInfoLoaded maps to null, which onLoaded ignores.
                poiViewModel.uiState.collect { uiState ->
                    onLoaded((uiState as? POIViewModel.POIUiState.POIInfoLoaded)?.poiView)
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // If the live data is null, nothing is collected; null values from it are skipped
                // by the let below.
                mapViewModel.showSelectedEntityDetailLiveData?.asFlow()?.collect {
                    it?.let {
                        selectedEntity = it
                        // Cleared so onLoaded does not re-add the previous entity's feeds to the
                        // new entity's list.
                        feedsAdapter = null
                        // Starts in the collapsed layout; onExpand later redraws the alerts for
                        // the expanded one.
                        updateAlertsView(selectedEntity, false)
                        // The details come back through the uiState collector above, which passes
                        // them to onLoaded.
                        poiViewModel.getPoiEntityDetails(selectedEntity!!, requireActivity().application)
                        // The provider may call back with an entity, which goes back into the live
                        // data observed here, and with a feeds adapter, which goes to
                        // showFeedsOnPoi.
                        feedProvider?.setFeedView(requireContext(),
                            it,
                            ::showSelectedEntityDetail,
                            ::showFeedsOnPoi)
                    }
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each non-null error takes one of three paths: unknown position opens a chooser,
                // blocking alerts open the handler's dialog, and anything else shows a toast.
                mapViewModel.routingRequestErrorEvent.asFlow().collect { result ->
                    result?.get()?.let { coreApiError ->

                        when (coreApiError.errorType) {
                            // With no known user position, the user is asked to pick a start
                            // location, either from nearby entities or from the whole property.
                            RouteErrorType.UNKNOWN_USER_POSITION_WAYFINDING -> {
                                if (routingErrorHandler != null) {
                                    val errorType: RouteErrorType = coreApiError.errorType
                                    val buildingId =
                                        mapApi!!.mapView().data().selectedLocation.buildingId
                                    val propertyId =
                                        mapApi!!.mapView().data().selectedLocation.propertyId
                                    // A building id of -1 is handled as having no building, so the
                                    // search widens to the whole property.
                                    if (buildingId == -1) {
                                        searchEntitiesByProperty(propertyId, errorType)
                                    } else {
                                        // Gets the nearby entities for the user to pick a location from
                                        val selectNearbyEntityList =
                                            (coreApi as CalvitiaCoreApi).assistedPositioning()
                                                .getSelectNearbyEntityList(buildingId)
                                        // A null or empty nearby list falls back to the
                                        // property-wide search.
                                        if (selectNearbyEntityList == null) {
                                            //fallback
                                            searchEntitiesByProperty(propertyId, errorType)
                                        } else {
                                            // Only a non-empty distance list is offered; a null or
                                            // empty one takes the same property-wide fallback as a
                                            // null result.
                                            if (selectNearbyEntityList.entityZoneDistances != null &&
                                                selectNearbyEntityList.entityZoneDistances.isNotEmpty()
                                            ) {
                                                // Each zone distance is copied through the
                                                // EntityZoneDistance constructor before being turned
                                                // into chooser models.
                                                val locations = selectNearbyEntityList.entityZoneDistances
                                                    .stream()
                                                    .map { l ->
                                                        EntityZoneDistance(l)
                                                    }
                                                    .collect(Collectors.toList())
                                                showLocationChooser(
                                                    LocationChooserDialog.from(
                                                        locations, coreApi
                                                    ),
                                                    errorType
                                                )
                                            } else {
                                                searchEntitiesByProperty(propertyId, errorType)
                                            }
                                        }
                                    }
                                }
                            }

                            RouteErrorType.ALERT_BLOCKING_ROUTE -> {
                                // Passes the alerts attached to the error, so the dialog can name
                                // what blocks the route.
                                routingErrorHandler?.showErrorDialogDueToBlockingAlerts(coreApiError.alertsBlockingThisRequest)
                            }

                            else -> {
                                // For example, an error with an empty message shows the enum name
                                // of its error type instead.
                                val errorMessage = if (TextUtils.isEmpty(coreApiError.errorMessage))
                                    coreApiError.errorType.toString()
                                else
                                    coreApiError.errorMessage
                                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }
        }


        // The first load uses the ids from the arguments, before any entity arrives from the map
        // view model.
        activity?.let {
            poiViewModel.getPoiView(
                requestData!!.poiType,
                requestData!!.buildingId,
                requestData!!.propertyId,
                requestData!!.entityId,
                it.application
            )
        }
    }

    /** The entity selected on the map counts while its screen is open, as with its sheet. */
    override fun onDestroy() {
        mapViewModel.clearSelectedEntity()
        super.onDestroy()
    }

    /**
     * A null view is skipped, so the adapter keeps whatever it last showed. The rebuilt list gets
     * the entity's feeds again when they came first.
     */
    private fun onLoaded(poiView: PoiView?) {
        if (poiView != null) {
            // Resources are set before the update so the adapter can resolve strings and other
            // resources while rebuilding.
            poiAdapter.resources = resources
            poiAdapter.updatePoiView(poiView, requestData?.poiType, hasAlerts())
            feedsAdapter?.let { poiAdapter.showFeedsOnPoi(it) }
        }
    }

    /**
     * Writes into the same live data that init collects, so that collector runs again for this
     * entity.
     */
    private fun showSelectedEntityDetail(entity: Entity?) {
        mapViewModel.setShowSelectedEntityDetailLiveData(entity)
    }

    private fun showFeedsOnPoi(adapter: RecyclerView.Adapter<*>?) {
        // The adapter is kept even when null, which tells onLoaded there are no feeds to
        // re-attach.
        feedsAdapter = adapter
        adapter?.let { poiAdapter.showFeedsOnPoi(it) }
    }

    /**
     * Called from the adapter's alert redirect after the sheet expands; it hides the expand button
     * and shows the alert list.
     */
    fun onExpand() {
        poiAdapter.showExpandedView()
        viewBinding.run {
            btnExpand.visibility = View.GONE
        }
        updateAlertsView(selectedEntity, true)
    }

    fun onCollapse() {
        // Mirrors onExpand: the expand button returns and the alert list gives way to the top
        // alerts button.
        poiAdapter.showCollapsedView()
        viewBinding.run {
            btnExpand.visibility = View.VISIBLE
        }
        updateAlertsView(selectedEntity, false)
    }

    /**
     *
     * @param propertyId
     *
     * Internal: allows to search and list all enitites on the interactive map
     */
    private fun searchEntitiesByProperty(propertyId: Int, errorType: RouteErrorType) {
        (coreApi as CalvitiaCoreApi).properties().getSearchEntityListByPropertyId(propertyId) { locationsList ->
            showLocationChooser(
                LocationChooserDialog.from(locationsList),
                errorType
            )
        }
    }

    /**
     * If a chooser is already attached under its tag, the new list is dropped, so at most one
     * dialog is open.
     */
    fun showLocationChooser(list: List<LocationChooserModel?>?, errorType: RouteErrorType) {
        // No dialog is shown for a null or empty list.
        if (!list.isNullOrEmpty()) {
            val prevInstance =
                childFragmentManager.findFragmentByTag(LocationChooserDialog.TAG) as LocationChooserDialog?
            if (prevInstance == null) {
                val fragment = LocationChooserDialog.newInstance(errorType)
                fragment.setLocations(list)
                fragment.show(childFragmentManager, LocationChooserDialog.TAG)
            }
        }
    }

    /**
     * Routes from a start the user chose after an unknown-position error to the selected entity,
     * as the navigate button does from the current location.
     */
    private fun requestRouteFrom(start: ItineraryItem) {
        // Does nothing when no entity is selected.
        val entity = selectedEntity ?: return
        // Like the navigate button, this stays disabled until enableNavigationButton runs.
        poiAdapter.setEnableNavigationButtonTo(false)
        mapViewModel.requestRouting(arrayListOf(start, ItineraryItem.createFromSearchEntity(SearchEntity.from(entity))), ::enableNavigationButton)
    }

    override fun onLocationSelected(entityZone: EntityZone?) {
        // A null zone is ignored; otherwise the entity is looked up and routing starts only if the
        // lookup returns one.
        entityZone ?: return
        coreApi?.properties()?.getEntity(entityZone) { entity ->
            entity?.let { requestRouteFrom(ItineraryItem.createFromSearchEntity(SearchEntity.from(it))) }
        }
    }

    override fun onSelectLocationManually() {
        // Hidden while the user picks a point on the map, as the sibling detail screens do.
        view?.visibility = View.GONE
        // The view becomes visible again even when the pick returns null, but a route is requested
        // only for a non-null zone.
        mapUiApi?.utils()?.chooseMercatorZone { mercatorZone ->
            view?.visibility = View.VISIBLE
            mercatorZone?.let {
                // The picked zone becomes a tag-based start point labeled with the my-location
                // string.
                requestRouteFrom(ItineraryItem.createFromTag(Tag("type1", getString(R.string.my_location), it)))
            }
        }
    }

    /**
     * The routing callback's argument is not used; any completion turns the navigate button back
     * on.
     */
    private fun enableNavigationButton(ignored: Void?) {
        poiAdapter.setEnableNavigationButtonTo(true)
    }

    /**
     * Makes two separate choices: the top alerts button shows only when there are alerts and the
     * sheet is collapsed, and the alert list shows only when there are alerts and it is expanded.
     * For example, with alerts and isExpanded false, the button is VISIBLE and the list is hidden.
     */
    fun updateAlertsView(entity: Entity?, isExpanded: Boolean){
        if(hasAlerts() && isExpanded.not()){
            poiAdapter.showAlertsButtonOnTheTop(View.VISIBLE)
        } else {
            poiAdapter.showAlertsButtonOnTheTop(View.GONE)
        }

        if (hasAlerts() && isExpanded) {
            // hasAlerts returning true requires a non-null alertProvider, so the !! holds in this
            // branch.
            val alertListFragment = alertProvider!!.getEntityAlertListFragment(entity)
            poiAdapter.showAlertsOnTheTopPoi(this@PointOfInterestFragment.childFragmentManager, alertListFragment)
            // Draggable is only ever turned on here; nothing in this method turns it off.
            bottomSheetListener?.setBottomSheetDraggable(true)
        }else{
            poiAdapter.hideAlertsOnTheTopPoi()
        }
    }

    fun hasAlerts(): Boolean {
        // False when no entity is selected or there is no alert provider; otherwise the provider
        // decides.
        return selectedEntity != null && alertProvider != null && alertProvider!!.hasAlerts(
            selectedEntity
        )
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param entity the entity to show.
         * @return A new instance of fragment PointOfInterestFragment
         */
        @JvmStatic
        fun newInstance(entity: Entity): PointOfInterestFragment {
            val fragment = PointOfInterestFragment()
            val args = Bundle().apply {
                // These keys must match the ones onCreate reads, or the ids fall back to 0.
                putInt("propertyId", entity.propertyId)
                putInt("buildingId", entity.buildingId)
                putInt("floorId", entity.floorId)
                putInt("entityId", entity.entityId)
                putInt("entityType", 0)

            }
            fragment.arguments = args
            return fragment
        }
    }
}
