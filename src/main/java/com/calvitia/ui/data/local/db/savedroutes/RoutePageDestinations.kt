/*
 * Pairs a route's source name with its destination name, both strings.
 */
package com.calvitia.ui.data.local.db.savedroutes

data class RoutePageDestinations(val sourceName: String, val destinationName: String)
