/*
 * Turns a deeplink URI, passed in the fragment arguments, into a map action. In onCreate the host
 * activity supplies the core, map and UI APIs. onCreateView registers a map event listener, and
 * onViewCreated hands the URI to the core API for parsing. A positive property ID leads to
 * downloading and selecting that property, then showing either a selected location or a route,
 * depending on the feature path. After that, a PROPERTY_PLOTTED event makes the listener show the
 * deeplink map through the activity-scoped MapViewModel and remove this fragment. The
 * deeplinkHandled flag links the asynchronous callbacks to that listener.
 */
package com.calvitia.ui.map

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.calvitia.map.MapApi
import com.calvitia.positioning.CoreApi
import com.calvitia.positioning.deeplink.DeeplinkData
import com.calvitia.ui.MapUiApi
import com.calvitia.ui.CalvitiaMapUiApiProvider
import com.calvitia.ui.R

class DeeplinkLauncherFragment : Fragment() {
    private var coreApi: CoreApi? = null
    private var mapApi: MapApi? = null
    private var mapUiApi: MapUiApi? = null
    private var progressBar: ProgressBar? = null
    private var mapViewModel: MapViewModel? = null
    private var mapDownloadUtil: MapDownloadUtil? = null
    /**
     * Set after a successful property selection and cleared once the deeplink map is shown. The
     * listener only acts while it is set.
     */
    private var deeplinkHandled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host activity must implement CalvitiaMapUiApiProvider, or these casts throw.
        coreApi = (requireActivity() as CalvitiaMapUiApiProvider).provideCalvitiaCoreApi()
        mapUiApi = (requireActivity() as CalvitiaMapUiApiProvider).provideCalvitiaUiApi()
        mapApi = (requireActivity() as CalvitiaMapUiApiProvider).provideCalvitiaMapApi()
        // Scoped to the activity rather than to this fragment, so the same MapViewModel instance
        // is shared with anything else in that activity that requests it.
        mapViewModel = ViewModelProvider(
            requireActivity(),
            MapViewModel.createProvider(activity?.application, mapUiApi)
        )[MapViewModel::class.java]

        mapViewModel?.let { viewModel ->
            mapDownloadUtil = MapDownloadUtil(viewModel)
        }
    }

    @Synchronized
    private fun showDeeplinkMapOnce() {
        // Clearing the flag after showing the map keeps later PROPERTY_PLOTTED events from calling
        // showDeeplinkMap again.
        mapViewModel?.let {
            it.showDeeplinkMap()
            deeplinkHandled = false
        }
    }

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_deeplink, container, false)
        progressBar = view.findViewById(R.id.progressBarDL)
        // Registered here and removed in onDestroyView, so the listener receives events only while
        // this fragment's view exists.
        mapApi?.mapView()?.addMapEventListener(mapEventListener)
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? CalvitiaMapUiApiProvider)?.let { mapUiApi = it.provideCalvitiaUiApi() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val deeplinkUri =
            Uri.parse(arguments?.getString("deeplinkuri_key"))
        progressBar?.visibility = View.VISIBLE
        // Parsing reports back through a callback. The progress bar shown above stays visible
        // until the parse or selection result hides it.
        coreApi?.parseDeeplink(deeplinkUri) {
            onDeeplinkParsed(it)
        }
    }

    private fun onDeeplinkParsed(deeplinkData: DeeplinkData) {
        // A property ID of zero or below means there is nothing to download, so only the progress
        // bar is hidden and the listener is never armed.
        if (deeplinkData.propertyId > 0) {
            if (mapDownloadUtil != null && context != null) {
                mapDownloadUtil?.downloadAndSelectProperty(deeplinkData.propertyId) {
                    onPropertySelected(deeplinkData, it)
                }
            }
        } else {
            progressBar?.visibility = View.INVISIBLE
        }
    }

    private fun onPropertySelected(deeplinkData: DeeplinkData, isSelected: Boolean) {
        progressBar?.visibility = View.INVISIBLE
        if (isSelected) {
            // Any other feature path skips both branches but still falls through to showing the
            // map view and marking the deeplink handled.
            when (deeplinkData.featurePath) {
                "/map/select" -> {
                    val propertyId = deeplinkData.propertyId
                    val buildingId = deeplinkData.buildingId
                    val floorId = deeplinkData.floorId
                    val entityId = deeplinkData.entityId
                    mapDownloadUtil?.showMap(
                        propertyId,
                        buildingId,
                        floorId,
                        entityId
                    ) { isMapShown ->
                        onMapShown(
                            propertyId,
                            buildingId,
                            floorId,
                            entityId,
                            isMapShown,
                        )
                    }
                }

                "/map/routing" -> {
                    mapDownloadUtil?.showRoutingOnMap(context, deeplinkData.destinations)
                }
            }
            // Posted to the UI thread because this callback changes view visibility.
            activity?.runOnUiThread {
                showMapView()
            }
            // Arms the map event listener. The fragment stays in place until a PROPERTY_PLOTTED
            // event arrives afterwards.
            deeplinkHandled = true
        }
    }

    private fun showMapView() {
        mapUiApi?.customUi()?.setMapViewVisibility(View.VISIBLE)
    }

    // The result of showing the map needs no further handling.
    private fun onMapShown(
        propertyId: Int,
        buildingId: Int,
        floorId: Int,
        entityId: Int,
        isMapShown: Boolean,
    ) {
    }

    private val mapEventListener =
        MapApi.MapEventListener { event ->
            if (deeplinkHandled && event.eventType == MapApi.MapEvent.PROPERTY_PLOTTED) {
                showDeeplinkMapOnce()
                // The fragment removes itself through the activity's fragment manager once the
                // deeplink map has been shown.
                activity?.let {
                    val fm = it.supportFragmentManager
                    val ft = fm.beginTransaction()
                    ft.remove(this)
                    ft.commit()
                }
            }
        }

    override fun onDestroyView() {
        mapApi?.mapView()?.removeMapEventListener(mapEventListener)
        super.onDestroyView()
    }

    override fun onDestroy() {
        mapViewModel = null
        super.onDestroy()
    }

    companion object {
        /**
         * The URI is stored as a string under deeplinkuri_key, the same key onViewCreated reads
         * and parses back.
         */
        fun newInstance(deepLinkUri: Uri): DeeplinkLauncherFragment {
            val fragment = DeeplinkLauncherFragment()
            val args = Bundle()
            args.putString("deeplinkuri_key", deepLinkUri.toString())
            fragment.arguments = args
            return fragment
        }
    }
}
