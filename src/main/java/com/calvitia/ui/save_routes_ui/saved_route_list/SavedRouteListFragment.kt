/*
 * Shows the saved routes of one property in a list and lets the user open, rename, share or delete
 * each one. onCreate gets an activity-scoped SavedRoutesViewModel, and onViewCreated wires up the
 * list, toolbar and search, collects the list and delete states, and requests the routes for
 * propertyId. Each row's menu opens SavedRouteMenuDialog. Its choice does one of four things: puts
 * the route into the activity's MapViewModel and asks the host to open the map, shows the rename
 * bottom sheet, builds and shares a deeplink, or confirms a delete. A delete or rename leads back
 * to getSavedRoutes, whose Success state refills the adapter.
 */
package com.calvitia.ui.save_routes_ui.saved_route_list

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calvitia.positioning.deeplink.DeeplinkProcessor
import com.calvitia.ui.CalvitiaMapUiApiProvider
import com.calvitia.ui.R
import com.calvitia.ui.data.local.db.savedroutes.RouteData
import com.calvitia.ui.data.local.db.savedroutes.SavedRouteDbHelper
import com.calvitia.ui.data.local.db.savedroutes.SavedRouteItem
import com.calvitia.ui.databinding.DeleteConfirmationDialogBinding
import com.calvitia.ui.databinding.SavedRoutesFragmentBinding
import com.calvitia.ui.managers.PreferenceManager
import com.calvitia.ui.map.MapViewModel
import com.calvitia.ui.models.beans.map.ItineraryItem
import com.calvitia.ui.models.beans.map.RouteOptions
import com.calvitia.ui.save_routes_ui.SavedRoutesViewModel
import com.calvitia.ui.save_routes_ui.SavedRoutesViewModelFactory
import com.calvitia.ui.save_routes_ui.saved_route_list.adapters.SavedRoutesListAdapter
import com.calvitia.ui.utils.common.DeeplinkUtil

import kotlinx.coroutines.launch

/**
 * The host activity must implement onViewMapListener, which onAttach checks, and must also be a
 * CalvitiaMapUiApiProvider for the view-route action to work.
 */
class SavedRouteListFragment : Fragment(), SavedRouteListBottomSheet.OnRouteNameUpdatedListener {
    private lateinit var binding: SavedRoutesFragmentBinding

    private var viewModel: SavedRoutesViewModel? = null
    /**
     * A value of -1 means no property: newInstance stores -1 when given null, and onViewCreated
     * copies the argument here before the first load.
     */
    private var propertyId: Int = -1
    private var selectedRoute: SavedRouteItem? = null
    /**
     * This is the host activity, captured in onAttach, and it is told to open the map once a route
     * has been handed to MapViewModel.
     */
    private var listener: onViewMapListener? = null


    companion object {
        /**
         * Packs the property id into the fragment arguments so it survives recreation of the
         * fragment; a null id becomes -1.
         */
        fun newInstance(propertyId: Int?): SavedRouteListFragment {
            val fragment = SavedRouteListFragment()
            val args = Bundle().apply {
                putInt("propertyId", propertyId ?: -1)

            }
            fragment.arguments = args
            return fragment
        }

    }


    /**
     * The adapter is created with the fragment. onMenuItemClicked receives the tapped row's view
     * and route, and onEmptySearchList switches between the list and the no_routes_found
     * placeholder.
     */
    private val adapter = SavedRoutesListAdapter(onMenuItemClicked = { view, route ->
        selectedRoute = route
        SavedRouteMenuDialog { option ->
            when (option) {
                SavedRouteMenuDialog.PopupOption.VIEW_ROUTE -> {
                    // MapViewModel comes from the activity's store, so the map screen reads the
                    // same instance that receives the route here; the cast throws if the activity
                    // is not a CalvitiaMapUiApiProvider.
                    val factory = MapViewModel.createProvider(
                        requireActivity().application,
                        (requireActivity() as CalvitiaMapUiApiProvider).provideCalvitiaUiApi()
                    )
                    val mapViewModel =
                        ViewModelProvider(requireActivity(), factory).get(MapViewModel::class.java)
                    // The stored itinerary is double-encoded: it is RouteData JSON whose own
                    // itinerary field is a JSON array string of ItineraryItem. Gson returns null for
                    // an empty string, so a route with no stored itinerary shows nothing.
                    val routeData = Gson().fromJson(route.itinerary, RouteData::class.java)
                        ?: return@SavedRouteMenuDialog
                    val itinerary = Gson().fromJson(
                        routeData.itinerary, Array<ItineraryItem>::class.java
                    ).toList()
                    // The route is re-wrapped with the route options currently stored in
                    // PreferenceManager (an empty string when none), not the options saved with
                    // the route, whereas sharing uses the saved ones.
                    val finalRouteData = RouteData(
                        itinerary = Gson().toJson(itinerary),
                        routeOptions = PreferenceManager.getInstance(requireContext()).getRouteOptionsJson()
                            ?: ""
                    )
                    // The shared data is set before onOpenMap is called, so the map already has
                    // the route when it opens.
                    mapViewModel.setSharedRouteData(finalRouteData)
                    mapViewModel.showRouteOnMap(itinerary)
                    listener?.onOpenMap()
                }

                SavedRouteMenuDialog.PopupOption.EDIT_ROUTE -> {
                    // The rename sheet is shown on childFragmentManager; a completed rename
                    // reaches onRouteNameUpdated below, which reloads the list.
                    SavedRouteListBottomSheet.newInstance(route)
                        .show(childFragmentManager, "SaveRouteBottomSheetFragment")
                }

                SavedRouteMenuDialog.PopupOption.SHARE_ROUTE -> {
                    val routeData = Gson().fromJson(route.itinerary, RouteData::class.java)
                    routeData?.let {
                        val itinerary = Gson().fromJson(
                            routeData.itinerary, Array<ItineraryItem>::class.java
                        ).toMutableList()
                        // Without a stop that a link can name (only my location or tags), no deeplink
                        // is made and nothing is shared.
                        val destinations = DeeplinkUtil.createDestinationsFromItinerary(itinerary)
                        if (destinations.isNotEmpty()) {
                            // Saved options are parsed only when present; an empty string gives
                            // null, which is passed as is to createRouteOptionString.
                            val routeOptions: RouteOptions? = if (it.routeOptions.isNotEmpty()) {
                                Gson().fromJson(
                                    it.routeOptions, object : TypeToken<RouteOptions>() {}.type
                                )
                            } else {
                                null
                            }
                            // Builds the link from the app's domain and prefix resources, the
                            // option string and the destinations, then hands the result to the
                            // share helper.
                            DeeplinkProcessor.generateDeeplink(
                                getString(R.string.app_domain),
                                getString(R.string.deeplink_prefix),
                                DeeplinkUtil.createRouteOptionString(routeOptions),
                                destinations
                            ).also {
                                DeeplinkUtil.shareDeepLink(requireContext(), it)
                            }
                        }
                    }

                }

                SavedRouteMenuDialog.PopupOption.DELETE_ROUTE -> {
                    // The dialog layout is inflated with no parent because AlertDialog supplies
                    // its own container through setView.
                    val deleteDialog = DeleteConfirmationDialogBinding.inflate(
                        LayoutInflater.from(requireContext()), null, false
                    )
                    val dialog =
                        AlertDialog.Builder(requireContext(), R.style.RoundedDialog).setView(deleteDialog.root)
                            .create()

                    deleteDialog.closeButton.setOnClickListener { dismissDialog(dialog, it) }

                    // Delete only requests the removal and closes the dialog; the outcome arrives
                    // through deleteResultState, which onViewCreated collects.
                    deleteDialog.deleteButton.setOnClickListener { deleteRoute(route, dialog, it) }
                    dialog.show()
                }

                else -> {

                }
            }
        }.apply {
            // The offsets come from the row's on-screen position: a row view at x 900, y 400 gives
            // xOffset 250 and yOffset 300.
            val itemPosition = IntArray(2)
            view.getLocationOnScreen(itemPosition)
            xOffset = itemPosition[0] - 650
            yOffset = itemPosition[1] - 100
            show(this@SavedRouteListFragment.childFragmentManager, "SavedRouteMenuDialog")
        }
    }, onEmptySearchList = { isEmpty ->
        if (isEmpty) {
            binding.savedRouteEmptyPlaceHolder.visibility = View.VISIBLE
            binding.routeRecyclerView.visibility = View.GONE
            binding.progressRv.visibility = View.GONE
            binding.savedRouteEmptyPlaceHolder.text = getString(R.string.no_routes_found)
        } else {
            binding.savedRouteEmptyPlaceHolder.visibility = View.GONE
            binding.routeRecyclerView.visibility = View.VISIBLE
            binding.progressRv.visibility = View.GONE
        }
    })


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = SavedRoutesFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize views and set up listeners
        binding.routeRecyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@SavedRouteListFragment.adapter
        }
        val ivBack = binding.savedRouteToolbar.ivBack
        val tvTitle = binding.savedRouteToolbar.savedRouteTitle
        val searchView = binding.savedRouteToolbar.searchView
        // Closing the search brings back the title and back button.
        searchView.setOnCloseListener {
            showTitleAndBack(tvTitle, ivBack)
        }
        searchView.setOnSearchClickListener {
            hideTitleAndBack(tvTitle, ivBack, it)
        }
        binding.savedRouteToolbar.searchView.setOnQueryTextListener(SearchQueryListener(this))

        binding.savedRouteToolbar.ivBack.setOnClickListener { popBack(it) }

        // repeatOnLifecycle restarts the collection each time the view reaches STARTED and cancels
        // it when the view stops, so list states are applied only while the view is started.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // viewModel is assigned in onCreate, which runs before onViewCreated, so this safe
                // call finds it set.
                viewModel?.savedRoutesState?.collect { state ->
                    when (state) {
                        is SavedRoutesViewModel.RouteUiState.Error -> {
                            binding.progressRv.visibility = View.GONE
                            binding.routeRecyclerView.visibility = View.GONE
                            Toast.makeText(requireContext(), state.message, Toast.LENGTH_SHORT)
                                .show()
                        }

                        is SavedRoutesViewModel.RouteUiState.Loading -> {
                            binding.progressRv.visibility = View.VISIBLE
                            binding.routeRecyclerView.visibility = View.GONE
                        }

                        is SavedRoutesViewModel.RouteUiState.Success -> {
                            // A Success with routes fills the adapter; an empty one hides the list
                            // and shows the placeholder instead.
                            if (state.savedRoutes.isNotEmpty()) {
                                binding.savedRouteEmptyPlaceHolder.visibility = View.GONE
                                binding.progressRv.visibility = View.GONE
                                binding.routeRecyclerView.visibility = View.VISIBLE
                                adapter.updateRoutes(state.savedRoutes)
                            } else {
                                binding.progressRv.visibility = View.GONE
                                binding.routeRecyclerView.visibility = View.GONE
                                binding.savedRouteEmptyPlaceHolder.visibility = View.VISIBLE
                                binding.savedRouteEmptyPlaceHolder.text =
                                    getString(R.string.nothing_here_yet_event)

                            }
                        }
                    }
                }
            }
        }

        // Delete results are collected for the whole lifetime of the view, without the STARTED
        // restriction used for the list.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel?.deleteResultState?.collect { state ->
                when (state) {
                    is SavedRoutesViewModel.RouteDeleteState.Error -> Toast.makeText(
                        requireContext(), getString(R.string.error_in_deleting_route), Toast.LENGTH_SHORT
                    ).show()

                    is SavedRoutesViewModel.RouteDeleteState.Success -> {
                        // A successful delete reloads the list, so the removed row disappears
                        // through the next Success state.
                        viewModel?.getSavedRoutes(propertyId)
                        Toast.makeText(requireContext(), getString(R.string.route_deleted), Toast.LENGTH_SHORT)
                            .show()
                    }

                    else -> {}
                }
                // This runs after every delete emission, whatever its type.
                viewModel?.resetDeleteState()
            }
        }
        // propertyId is read after both collectors are launched and before the first load, which
        // uses it.
        arguments?.getInt("propertyId")?.let {
            propertyId = it
        }
        viewModel?.getSavedRoutes(propertyId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dbHelper = SavedRouteDbHelper.getInstance(requireContext().applicationContext)
        val routeViewModelFactory = SavedRoutesViewModelFactory(dbHelper)
        // The view model is activity-scoped: it outlives this fragment's recreation and is shared
        // with any other lookup of SavedRoutesViewModel on the same activity.
        viewModel = ViewModelProvider(
            requireActivity(), routeViewModelFactory
        )[SavedRoutesViewModel::class.java]
    }

    private fun popBack(view: View) {

        // Pops the activity-level back stack, not this fragment's child stack.
        requireActivity().supportFragmentManager.popBackStack()
    }

    /**
     * Returning false lets SearchView perform its default close, clearing the query and
     * collapsing.
     */
    private fun showTitleAndBack(tvTitle: TextView, ivBack: ImageView): Boolean {
        tvTitle.visibility = View.VISIBLE
        ivBack.visibility = View.VISIBLE
        return false
    }

    /**
     * Hides the title and back button while the search field is expanded; showTitleAndBack
     * restores them on close.
     */
    private fun hideTitleAndBack(tvTitle: TextView, ivBack: ImageView, view: View) {
        tvTitle.visibility = View.GONE
        ivBack.visibility = View.GONE
    }

    private fun dismissDialog(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    private fun deleteRoute(route: SavedRouteItem, dialog: AlertDialog, view: View) {
        viewModel?.deleteSavedRoute(route.routeId)
        dialog.dismiss()
    }


    /**
     * Called through SavedRouteListBottomSheet.OnRouteNameUpdatedListener and reloads the list so
     * the new name shows.
     */
    override fun onRouteNameUpdated() {
        viewModel?.getSavedRoutes(propertyId)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attachment fails fast with a RuntimeException unless the host implements
        // onViewMapListener.
        if (context is onViewMapListener) {
            listener = context
        } else {

            throw RuntimeException("$context must implement onViewMapListener")

        }
    }

    /**
     * Implemented by the host activity; in this fragment, onOpenMap is called only from the
     * view-route action.
     */
    interface onViewMapListener {
        fun onOpenMap()
    }


}
