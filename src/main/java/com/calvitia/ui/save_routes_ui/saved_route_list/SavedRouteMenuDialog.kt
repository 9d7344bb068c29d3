/*
 * Shows a four-item route action menu as a plain Dialog, placed at a screen offset the caller
 * chooses. The caller sets xOffset and yOffset on the fragment, and onStart applies them when the
 * window is laid out. The window background is transparent so only the inflated layout is drawn,
 * and the content behind it is dimmed by half.
 */
package com.calvitia.ui.save_routes_ui.saved_route_list

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.calvitia.ui.R
import com.calvitia.ui.databinding.SavedRoutePopupMenuBinding

/**
 * Reports the tapped option through the callback and then dismisses, so each tap delivers exactly
 * one option. The system recreates the dialog without its callback, so it then closes itself in
 * onCreate.
 */
class SavedRouteMenuDialog(
    private val onOptionSelected: ((PopupOption) -> Unit)? = null
) : DialogFragment() {

    /**
     * Pixel offsets read only in onStart. Values set while the dialog is already started take
     * effect only when onStart runs again.
     */
    var xOffset = 0
    var yOffset = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (onOptionSelected == null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext())

        val binding = DataBindingUtil.inflate<SavedRoutePopupMenuBinding>(
            LayoutInflater.from(context),
            R.layout.saved_route_popup_menu,
            null,
            false
        )
        dialog.setContentView(binding.root)

        // Without the transparent drawable, the default dialog frame would be drawn around the
        // menu layout. The 0.5 dim amount still darkens what lies behind the dialog.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setDimAmount(0.5f)

        binding.viewRouteLayout.setOnClickListener {
            onOptionSelected?.invoke(PopupOption.VIEW_ROUTE)
            dismiss()
        }

        binding.editRouteLayout.setOnClickListener {
            onOptionSelected?.invoke(PopupOption.EDIT_ROUTE)
            dismiss()
        }

        binding.shareRouteLayout.setOnClickListener {
            onOptionSelected?.invoke(PopupOption.SHARE_ROUTE)
            dismiss()
        }

        binding.deleteRouteLayout.setOnClickListener {
            onOptionSelected?.invoke(PopupOption.DELETE_ROUTE)
            dismiss()
        }

        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val params = window.attributes
            // START or TOP makes x and y count from the top-left edge. For example, xOffset 40 and
            // yOffset 200 put the menu's corner 40 px right and 200 px down. With the default
            // centred gravity, the same values would shift the menu from the centre instead.
            params.gravity = Gravity.START or Gravity.TOP
            params.x = xOffset
            params.y = yOffset
            window.attributes = params
        }
    }

    /**
     * These are the values passed to onOptionSelected, one per menu row.
     */
    enum class PopupOption {
        VIEW_ROUTE, EDIT_ROUTE, SHARE_ROUTE, DELETE_ROUTE
    }
}
