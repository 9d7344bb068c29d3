/*
 * Builds SavedRoutesViewModel instances for a ViewModelProvider, handing each one the database
 * helper held by this factory.
 */
package com.calvitia.ui.save_routes_ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.calvitia.ui.data.local.db.savedroutes.SavedRouteDbHelper

class SavedRoutesViewModelFactory(private val dbHelper: SavedRouteDbHelper) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Also true when a supertype such as ViewModel is requested; any unrelated class reaches
        // the exception below.
        if (modelClass.isAssignableFrom(SavedRoutesViewModel::class.java)) {
            return SavedRoutesViewModel(dbHelper) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
