package com.calvitia.ui.data.local.db.savedroutes

/**
 * Visible only inside this module; both fields are plain strings.
 */
internal data class RouteData(
    val itinerary : String,
    val routeOptions : String
)
