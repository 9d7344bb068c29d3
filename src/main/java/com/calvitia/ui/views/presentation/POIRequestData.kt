/*
 * Carries POI query parameters. The ids default to -1, the campaign id defaults to empty, and the
 * type defaults to NONE. Only poiType can be reassigned.
 */
package com.calvitia.ui.views.presentation

import com.calvitia.ui.utils.common.Constants

data class POIRequestData(
    var poiType: Constants.POIType = Constants.POIType.NONE,
    val propertyId: Int = -1,
    val buildingId: Int = -1,
    val floorId: Int = -1,
    val entityId: Int = -1,
    val campaignId: String = "",
)
