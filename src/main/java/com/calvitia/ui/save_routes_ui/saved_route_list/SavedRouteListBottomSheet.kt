/*
 * Shows a bottom sheet that renames one saved route, which newInstance packs into the fragment
 * arguments. onCreate gets an activity-scoped SavedRoutesViewModel, and onAttach requires the
 * parent fragment to implement OnRouteNameUpdatedListener. onViewCreated reads the route, fills
 * the name field, wires the buttons and a live character counter, and starts collecting
 * editResultState. Saving passes the trimmed name to the view model, and the collector reacts to
 * the resulting state: on success it dismisses the sheet and notifies the parent, and on failure
 * it shows a toast. After every emission the collector calls resetEditState.
 */
package com.calvitia.ui.save_routes_ui.saved_route_list

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.calvitia.ui.R
import com.calvitia.ui.data.local.db.savedroutes.SavedRouteDbHelper
import com.calvitia.ui.data.local.db.savedroutes.SavedRouteItem
import com.calvitia.ui.databinding.EditSavedRouteNameBottomSheetBinding
import com.calvitia.ui.save_routes_ui.SavedRoutesViewModel
import com.calvitia.ui.save_routes_ui.SavedRoutesViewModelFactory
import kotlinx.coroutines.launch

class SavedRouteListBottomSheet : BottomSheetDialogFragment(){
    private lateinit var binding: EditSavedRouteNameBottomSheetBinding
    /**
     * Taken from the layout's parent ConstraintLayout in onViewCreated, not from the dialog.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>? = null
    private var savedRoute: SavedRouteItem? = null
    private var viewModel: SavedRoutesViewModel? = null

    /**
     * Assigned in onAttach, and being lateinit, it throws if read before the fragment is attached.
     */
    private lateinit var listener: OnRouteNameUpdatedListener

   companion object{
       /**
        * The key must match the one read in onViewCreated, and putSerializable requires
        * SavedRouteItem to be Serializable.
        */
       fun newInstance(route: SavedRouteItem): SavedRouteListBottomSheet {
           return SavedRouteListBottomSheet().apply {
               val args = Bundle()
                args.putSerializable("arg_saved_route", route)
               arguments = args
           }
       }
   }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
       binding = DataBindingUtil.inflate(inflater, R.layout.edit_saved_route_name_bottom_sheet, container, false)
       return binding.root
    }

    override fun getTheme(): Int {
        return R.style.AppBottomSheetDialogTheme
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog = super.onCreateDialog(savedInstanceState)
        // skipCollapsed with STATE_EXPANDED makes the sheet open fully and close without stopping
        // at a collapsed height.
        if (bottomSheetDialog is BottomSheetDialog) {
            bottomSheetDialog.behavior.skipCollapsed = true
            bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return  bottomSheetDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to the activity means this sheet gets the same view model instance that any
        // other owner in the activity gets for this class. The !! throws if getInstance returns
        // null.
        viewModel =
            ViewModelProvider(requireActivity(), SavedRoutesViewModelFactory(
                SavedRouteDbHelper.getInstance(requireContext().applicationContext)!!
            )).get(SavedRoutesViewModel::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // requireParentFragment throws if the sheet has no parent fragment. A parent that lacks
        // the interface fails here at attach time rather than later on a successful save.
        listener = (requireParentFragment() as? OnRouteNameUpdatedListener)
            ?: throw IllegalStateException(
                "ParentFragment must implement " +
                        OnRouteNameUpdatedListener::class.java
            )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or wrong-typed argument gives null here, so later reads of the route fall back
        // to null or zero.
        savedRoute = arguments?.getSerializable("arg_saved_route") as? SavedRouteItem
        // The watcher is added before setText, so prefilling a name such as "Home" fires
        // afterTextChanged and the counter shows 4 instead of staying at 0.
        binding.tvSaveRouteNameTxtCount.text = requireContext().getString(R.string.char_len40, 0)
        binding.btnSaveRoute?.setOnClickListener(::saveRoute)
        binding.btnClose.setOnClickListener(::closeSheet)
        binding.etRouteName.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(text: Editable?) {
                binding.tvSaveRouteNameTxtCount.text = requireContext().getString(R.string.char_len40, text?.length ?: 0 )
            }
        })
        binding.etRouteName.setText(savedRoute?.routeName)
        // BottomSheetBehavior.from throws if clSaveRouteParent does not carry a
        // BottomSheetBehavior in its layout params.
        bottomSheetBehavior = BottomSheetBehavior.from(binding.clSaveRouteParent)
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED

        binding.etRouteName.onFocusChangeListener = View.OnFocusChangeListener{ focusedView: View, isFocused: Boolean ->
            onFocusChanged(focusedView, isFocused)
        }

        // repeatOnLifecycle cancels the collection when the view stops and subscribes again when
        // it restarts, so no toast or dismiss runs while the view is stopped.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED){
                viewModel?.editResultState?.collect{state->
                    when(state){
                        is SavedRoutesViewModel.RouteEditState.Edited -> {
                            // The sheet is dismissed before the parent is told, so the parent's
                            // refresh happens with the sheet already closing.
                            dismiss()
                            listener.onRouteNameUpdated()
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.route_name_updated),
                                Toast.LENGTH_SHORT
                            ).show()

                        }
                        is SavedRoutesViewModel.RouteEditState.Failed -> {
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.error_in_updating_route_name),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        is SavedRoutesViewModel.RouteEditState.Init -> {  }
                    }
                    // This runs after every state, including Init.
                    viewModel?.resetEditState()
                }
            }
        }
    }

    // Focus changes of the name field need no handling.
    private fun onFocusChanged(view: View?, isFocused: Boolean) {
    }

    private fun saveRoute(view: View?){
        val routeName = binding.etRouteName.text.toString().trim()
        // Because the text is trimmed first, a name made only of spaces counts as empty and is
        // rejected without calling the view model.
        if (routeName.isEmpty()){
            Toast.makeText(requireContext(), getString(R.string.route_name_empty), Toast.LENGTH_SHORT).show()
            return
        }
        // A missing route or route id is sent as 0.
        viewModel?.updateRouteName(savedRoute?.routeId?: 0, binding.etRouteName.text.toString().trim())
    }

    private fun closeSheet(view: View?){
        dismiss()
    }

    /**
     * Must be implemented by the parent fragment, as checked in onAttach. It is called once per
     * successful edit.
     */
    interface OnRouteNameUpdatedListener{
        fun onRouteNameUpdated()
    }
}
