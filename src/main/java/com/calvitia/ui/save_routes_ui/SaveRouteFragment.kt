/*
 * Shows a form where the user names the route passed in and saves it. newInstance stores the
 * RouteData as JSON in the arguments. onCreate parses it back, and saveRoute turns it into JSON
 * again inside a SavedRouteItem, which goes to the activity-scoped SavedRoutesViewModel. Three
 * state flows are collected while the view is STARTED. Each result shows a toast and the state is
 * then reset. A successful insert also removes the fragment. While the name field has focus, the
 * content gets a 300dp bottom margin.
 */
package com.calvitia.ui.save_routes_ui

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.calvitia.positioning.CoreApi
import com.calvitia.ui.MapUiApi
import com.calvitia.ui.CalvitiaMapUiApiProvider
import com.calvitia.ui.R
import com.calvitia.ui.data.local.db.savedroutes.RouteData
import com.calvitia.ui.data.local.db.savedroutes.SavedRouteDbHelper
import com.calvitia.ui.data.local.db.savedroutes.SavedRouteItem
import com.calvitia.ui.databinding.MapSaveRouteBinding
import com.calvitia.ui.map.MapViewModel
import com.mikepenz.iconics.utils.Utils
import java.util.Date
import kotlinx.coroutines.launch

class SaveRouteFragment : Fragment() {
    /**
     * Obtained from the activity's ViewModelProvider, so it outlives this fragment and keeps its
     * states between openings, which is why onDestroyView resets them.
     */
    internal var savedRoutesViewModel: SavedRoutesViewModel? = null
    /**
     * Only assigned by setBottomSheetBehavior; if that has not been called before onViewCreated,
     * the sheet callback below is never registered.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>? = null
    internal var binding: MapSaveRouteBinding? = null
    var inputMethodManager: InputMethodManager? = null

    private lateinit var mapViewModel: MapViewModel
    private var routeData: RouteData? = null
    private lateinit var mapUiApi: MapUiApi
    private lateinit var coreApi: CoreApi
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The non-null assertion throws if getInstance returns null.
        val savedRouteDbHelper = SavedRouteDbHelper.getInstance(requireContext().applicationContext)!!
        val viewModelFactory = SavedRoutesViewModelFactory(savedRouteDbHelper)
        savedRoutesViewModel =
            ViewModelProvider(requireActivity(), viewModelFactory)[SavedRoutesViewModel::class.java]

        // The host activity must implement CalvitiaMapUiApiProvider, or this cast throws.
        mapUiApi = (requireActivity() as CalvitiaMapUiApiProvider).provideCalvitiaUiApi()
        coreApi = mapUiApi.mapApi.coreApi

        // The factory is only used if the activity has no MapViewModel yet; otherwise the existing
        // activity-scoped instance is returned.
        val provider = MapViewModel.createProvider(
            requireActivity().application, (requireActivity() as CalvitiaMapUiApiProvider).provideCalvitiaUiApi()
        )

        mapViewModel = ViewModelProvider(requireActivity(), provider)[MapViewModel::class.java]

        inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        val gson = Gson()
        // Without arguments or the key, getString yields null, Gson returns null for a null
        // string, and routeData stays null.
        routeData = gson.fromJson(arguments?.getString(ROUTE_DATA_JSON), RouteData::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false because the fragment manager adds the returned root to
        // the container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.map_save_route, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bound to the view lifecycle, so the callback is removed with the view. If the name field
        // is focused, back only clears focus and the margin and does not dismiss, so a second back
        // press closes the fragment.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            if (binding?.etRouteName?.hasFocus() == false) {
                dismissSaveRoutes()
            }
            setContentBottomMargin(false)
            binding?.etRouteName?.clearFocus()
        }

        binding?.btnClose?.setOnClickListener { dismissSaveRoutes() }

        binding?.btnSaveRoute?.setOnClickListener { v: View -> this.saveRoute(v) }

        // Starts the counter at zero before any text change arrives.
        binding?.tvSaveRouteNameTxtCount?.text = requireContext().getString(R.string.char_len40, 0)

        binding?.etRouteName?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            // Reformats the counter on every edit: 12 characters give char_len40 formatted with 12
            // in grey, and 40 or more turn it red. The span always covers characters 0 to 2 of the
            // formatted text, whatever the number of digits.
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                val charCount = charSequence.length
                val char40 = requireContext().getString(R.string.char_len40, charCount)
                binding?.tvSaveRouteNameTxtCount?.text = SpannableStringBuilder(char40).apply {
                    setSpan(
                        ForegroundColorSpan(
                            if (charCount >= 40) ContextCompat.getColor(requireContext(), R.color.warning_red
                            ) else ContextCompat.getColor(requireContext(), R.color.grey_400)
                        ), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        binding?.etRouteName?.onFocusChangeListener = View.OnFocusChangeListener { view: View, hasFocus: Boolean ->
            this.onEtRouteNameFocusChanged(
                view, hasFocus
            )
        }

        // Only logs state changes; it does nothing to the layout.
        bottomSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_SETTLING || newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_HIDDEN) {
                    Log.d("bottomSheetBehaviorLog", "state: collapsedShadow")
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        // repeatOnLifecycle cancels collection at STOPPED and restarts it at STARTED. Every
        // collected value, Init included, is followed by resetInsertState.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                savedRoutesViewModel?.insertResultState?.collect { state ->
                    if (state !is SavedRoutesViewModel.RouteSaveState.Init) {
                        when (state) {
                            is SavedRoutesViewModel.RouteSaveState.Success -> {
                                // Only success dismisses the form; on error the fragment stays
                                // open so the name can be changed and saved again.
                                Toast.makeText(requireContext(), getString(R.string.route_saved_successfully),
                                    Toast.LENGTH_SHORT).show()
                                dismissSaveRoutes()
                            }

                            is SavedRoutesViewModel.RouteSaveState.Error -> {
                                Toast.makeText(
                                    requireContext(),
                                    getString(R.string.error_in_saving_route_or_route_already_saved),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                            else -> {}
                        }
                    }

                    savedRoutesViewModel?.resetInsertState()
                }
            }
        }

        // Reports delete results from the shared view model, even though this fragment never
        // deletes anything itself.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                savedRoutesViewModel?.deleteResultState?.collect { state ->
                    if (state !is SavedRoutesViewModel.RouteDeleteState.Init) {
                        when (state) {
                            is SavedRoutesViewModel.RouteDeleteState.Success -> {
                                Toast.makeText(requireContext(), getString(R.string.route_deleted),
                                    Toast.LENGTH_SHORT).show()
                            }

                            is SavedRoutesViewModel.RouteDeleteState.Error -> {
                                Toast.makeText(
                                    requireContext(), getString(R.string.error_in_deleting_route), Toast.LENGTH_SHORT
                                ).show()
                            }

                            else -> {}
                        }
                    }
                    savedRoutesViewModel?.resetDeleteState()
                }
            }
        }

        // Only the Exist case gets a toast; other non-Init states are ignored but still reset.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                savedRoutesViewModel?.existResultState?.collect { state ->
                    if (state !is SavedRoutesViewModel.RouteExistState.Init) {
                        when (state) {
                            is SavedRoutesViewModel.RouteExistState.Exist -> {
                                Toast.makeText(requireContext(), getString(R.string.route_is_already_saved),
                                    Toast.LENGTH_SHORT).show()
                            }

                            else -> {}
                        }
                    }
                    savedRoutesViewModel?.resetExistState()
                }
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears all three results on the activity-scoped view model so that a leftover result is
        // not shown by a later view.
        savedRoutesViewModel?.resetInsertState(); savedRoutesViewModel?.resetDeleteState(); savedRoutesViewModel?.resetExistState()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops this fragment's references; the view model instance itself stays alive in the
        // activity's store.
        savedRoutesViewModel = null
        inputMethodManager = null
    }

    private fun saveRoute(view: View) {
        // A name made only of whitespace trims to empty and is rejected before anything is
        // serialized.
        if (binding?.etRouteName?.text.toString().trim().isEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.route_name_empty), Toast.LENGTH_SHORT).show()
            return
        }
        val routeName: String = binding?.etRouteName?.text.toString().trim()
        // A null routeData serializes to the JSON text "null".
        val route: String = Gson().toJson(routeData)
        // The property is read at save time, so it is whatever is selected when the button is
        // pressed, not when the form opened.
        val propertyId = coreApi.properties().getSelectedProperty()
        val savedRouteItem =
            SavedRouteItem(routeName = routeName, itinerary = route, propertyId = propertyId, saveDate = Date().time)

        // Returns at once; the outcome arrives later through the insertResultState collector.
        savedRoutesViewModel?.insertSavedRoute(savedRouteItem)
    }

    /**
     * Clearing focus from the back handler also arrives here, so the margin is reset twice in that
     * path.
     */
    private fun onEtRouteNameFocusChanged(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            setContentBottomMargin(true)
        } else {
            setContentBottomMargin(false)
        }
    }

    internal fun setContentBottomMargin(margin: Boolean) {
        // The cast requires the parent's layout params to be FrameLayout.LayoutParams. A null
        // binding makes the cast fail as well, since null cannot cast to a non-null type.
        val layout = (binding?.clSaveRouteParent?.layoutParams) as FrameLayout.LayoutParams
        // 300dp is converted per device density, for example 600px at density 2.0.
        if (margin) layout.setMargins(
            0, 0, 0, Utils.convertDpToPx(requireContext(), 300f)
        )
        else layout.setMargins(0, 0, 0, 0)
        // The params are reassigned and requestLayout is called so the new margin takes effect in
        // the next layout pass.
        binding?.clSaveRouteParent?.layoutParams = layout
        binding?.clSaveRouteParent?.requestLayout()
    }

    /**
     * Must be called before the view is created for the state callback to be attached.
     */
    fun setBottomSheetBehavior(defaultBottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>) {
        this.bottomSheetBehavior = defaultBottomSheetBehavior
    }

    /**
     * Removes this fragment from the parent fragment manager.
     */
    private fun dismissSaveRoutes() {
        // Not added to the back stack, and commit runs asynchronously, so removal happens after
        // the current call returns.
        parentFragmentManager.beginTransaction().remove(this).commit()
    }

    companion object {
        val TAG: String = SaveRouteFragment::class.java.simpleName
        private const val ROUTE_DATA_JSON: String = "routeDataJson"
        /**
         * The route crosses the arguments Bundle as a JSON string, and onCreate parses it back
         * with the same key.
         */
        fun newInstance(routeData: RouteData): SaveRouteFragment {
            val args = Bundle().apply {
                putString(ROUTE_DATA_JSON, Gson().toJson(routeData))
            }
            val fragment = SaveRouteFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
