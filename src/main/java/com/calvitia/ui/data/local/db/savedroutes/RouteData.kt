package com.calvitia.ui.data.local.db.savedroutes

/**
 * Both fields are plain strings.
 */
data class RouteData(
    val itinerary : String,
    val routeOptions : String
)
