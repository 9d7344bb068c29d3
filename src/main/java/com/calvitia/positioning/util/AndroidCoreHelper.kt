package com.calvitia.positioning.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

class AndroidCoreHelper {
    companion object {
        /** Hides the soft keyboard of the activity's focused view (or its window). */
        fun hideKeyboard(activity: Activity) {
            val view = activity.currentFocus ?: View(activity)
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
