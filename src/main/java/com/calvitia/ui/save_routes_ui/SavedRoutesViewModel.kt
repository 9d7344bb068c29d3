package com.calvitia.ui.save_routes_ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calvitia.ui.data.local.db.savedroutes.ISavedRouteRepository
import com.calvitia.ui.data.local.db.savedroutes.SavedRouteDbHelper
import com.calvitia.ui.data.local.db.savedroutes.SavedRouteItem
import com.calvitia.ui.data.local.db.savedroutes.SavedRouteRepositoryImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Builds its own repository from the given helper, so callers supply only the database helper.
 */
open class SavedRoutesViewModel(dbHelper: SavedRouteDbHelper) : ViewModel() {

    private val repository: ISavedRouteRepository = SavedRouteRepositoryImpl(dbHelper)

    /**
     * Starts as Loading, so observers show a loading state before getSavedRoutes has run.
     */
    private val _savedRoutesState = MutableStateFlow<RouteUiState>(RouteUiState.Loading)
    val savedRoutesState: StateFlow<RouteUiState> = _savedRoutesState.asStateFlow()

    /**
     * Each result flow starts at Init and keeps its last outcome until the matching reset call.
     */
    private val _insertResultState = MutableStateFlow<RouteSaveState>(RouteSaveState.Init)
    val insertResultState: StateFlow<RouteSaveState> = _insertResultState.asStateFlow()


    private val _deleteResultState = MutableStateFlow<RouteDeleteState>(RouteDeleteState.Init)
    val deleteResultState: StateFlow<RouteDeleteState> = _deleteResultState.asStateFlow()

    private val _existResultState = MutableStateFlow<RouteExistState>(RouteExistState.Init)
    val existResultState: StateFlow<RouteExistState> = _existResultState.asStateFlow()


    private val _editResultState = MutableStateFlow<RouteEditState>(RouteEditState.Init)
    val editResultState: StateFlow<RouteEditState> = _editResultState.asStateFlow()

    /**
     * Insert a saved route item into the database
     * @param savedRouteItem The saved route item to insert
     * @return Unit
     */
    fun insertSavedRoute(savedRouteItem: SavedRouteItem) {
        // MutableStateFlow.value may be set from an IO thread; collectors receive it on their own
        // dispatcher.
        viewModelScope.launch(Dispatchers.IO) {
            val insert = repository.insert(savedRouteItem)
            // Any positive value counts as success and is passed on in Success; zero or below
            // becomes Error.
            if (insert > 0)
                _insertResultState.value = RouteSaveState.Success(insert)
            else
                _insertResultState.value = RouteSaveState.Error("Error")
        }

    }

    /**
     * Retrieve saved routes associated with a specific property
     * @param propertyId ID of the property to retrieve routes for
     * @return Unit
     */
    fun getSavedRoutes(propertyId: Int) {
        // Uses viewModelScope's default dispatcher, unlike the other operations, which switch to
        // Dispatchers.IO.
        viewModelScope.launch {
            // Set to Loading again on every call, so a reload replaces an earlier Success or
            // Error.
            _savedRoutesState.value = RouteUiState.Loading
            try {
                val routes = repository.getSavedRoutesByPropertyId(propertyId)
                _savedRoutesState.value = RouteUiState.Success(routes)
            } catch (e: Exception) {
                // A null exception message falls back to a fixed text, so Error never holds null.
                _savedRoutesState.value = RouteUiState.Error(e.message ?: "An error occurred")
            }
        }
    }

    /**
     * Update the name of a route with the specified ID
     * @param routeId ID of the route to update
     * @param newRouteName New name for the route
     * @return Unit
     */
    fun updateRouteName(routeId: Int, newRouteName: String) {
        viewModelScope.launch(Dispatchers.IO) {
            if (repository.updateRouteName(routeId, newRouteName)) {
                _editResultState.value = RouteEditState.Edited
            } else {
                _editResultState.value = RouteEditState.Failed
            }
        }
    }


    /**
     * Delete a saved route from the database
     * @param routeId ID of the route to delete
     * @return Unit
     */
    fun deleteSavedRoute(routeId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val deleteSavedRoutesByRouteId = repository.deleteSavedRoutesByRouteId(routeId)
            // Only exactly one affected row is success; zero or several rows both report Error.
            if (deleteSavedRoutesByRouteId == 1)
                _deleteResultState.value = RouteDeleteState.Success(deleteSavedRoutesByRouteId)
            else
                _deleteResultState.value = RouteDeleteState.Error("Error")
        }
    }

    /**
     * Check if a route exists in the database based on its itinerary
     * @param itinerary Itinerary of the route to check
     * @return Unit
     */
    fun doesRouteExist(itinerary: String) {
        viewModelScope.launch(Dispatchers.IO) {
            if (repository.doesRouteExist(itinerary))
                _existResultState.value = RouteExistState.Exist
            else
                _existResultState.value = RouteExistState.DoNotExist
        }
    }

    sealed class RouteUiState {
        object Loading : RouteUiState()
        data class Success(val savedRoutes: List<SavedRouteItem>) : RouteUiState()
        data class Error(val message: String) : RouteUiState()
    }

    sealed class RouteDeleteState {
        object Init : RouteDeleteState()
        data class Success(val rowsAffected: Int) : RouteDeleteState()
        data class Error(val message: String) : RouteDeleteState()
    }


    sealed class RouteExistState {
        object Init : RouteExistState()
        object Exist : RouteExistState()
        object DoNotExist : RouteExistState()
    }

    sealed class RouteEditState {
        object Init : RouteEditState()
        object Edited : RouteEditState()
        object Failed : RouteEditState()
    }

    sealed class RouteSaveState {
        object Init : RouteSaveState()
        data class Success(val rowsAffected: Long) : RouteSaveState()
        data class Error(val message: String) : RouteSaveState()
    }

    /**
     * StateFlow skips a value equal to the current one, so the same outcome twice would not emit
     * again without a reset to Init.
     */
    fun resetInsertState() {
        _insertResultState.value = RouteSaveState.Init
    }

    fun resetDeleteState() {
        _deleteResultState.value = RouteDeleteState.Init
    }

    fun resetExistState() {
        _existResultState.value = RouteExistState.Init
    }

    fun resetEditState() {
        _editResultState.value = RouteEditState.Init
    }

}
