/*
 * Implements ISavedRouteRepository by passing each call unchanged to a SavedRouteDbHelper and
 * returning its result as is, so all storage logic sits in the helper.
 */
package com.calvitia.ui.data.local.db.savedroutes

class SavedRouteRepositoryImpl(private val savedRoutesDatabase : SavedRouteDbHelper)
    : ISavedRouteRepository {

    override fun insert(savedRouteItem: SavedRouteItem): Long {
        return savedRoutesDatabase.insertSavedRoute(savedRouteItem)
    }

    override fun getSavedRoutesByPropertyId(propertyId: Int): List<SavedRouteItem> {
        return savedRoutesDatabase.getSavedRoutesByPropertyId(propertyId)
    }

    override fun updateRouteName(routeId: Int, newRouteName: String): Boolean {
        return savedRoutesDatabase.updateRouteName(routeId, newRouteName)
    }

    /**
     * The helper method is named deleteSavedRoute, and its Int result is returned without any
     * check.
     */
    override fun deleteSavedRoutesByRouteId(routeId: Int): Int {
        return savedRoutesDatabase.deleteSavedRoute(routeId)
    }

    override fun doesRouteExist(itinerary: String): Boolean {
        return savedRoutesDatabase.doesRouteExist(itinerary)
    }
}
