/*
 * Serializable saved route record; routeId defaults to Int.MAX_VALUE when omitted.
 */
package com.calvitia.ui.data.local.db.savedroutes

import java.io.Serializable

data class SavedRouteItem(
    val routeId : Int = Int.MAX_VALUE,
    val routeName : String,
    val itinerary : String,
    val propertyId : Int,
    val saveDate : Long) : Serializable
