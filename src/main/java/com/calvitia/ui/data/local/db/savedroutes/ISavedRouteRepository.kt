package com.calvitia.ui.data.local.db.savedroutes

/**
 * Storage of the routes that the user saved, per property.
 */
interface ISavedRouteRepository {
    fun insert(savedRouteItem: SavedRouteItem): Long
    fun getSavedRoutesByPropertyId(propertyId: Int): List<SavedRouteItem>
    fun updateRouteName(routeId: Int, newRouteName: String): Boolean
    fun deleteSavedRoutesByRouteId(routeId: Int): Int
    fun doesRouteExist(itinerary: String): Boolean
}
