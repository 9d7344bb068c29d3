package com.calvitia.ui.domain

import com.calvitia.positioning.coreObjects.Hours
import com.calvitia.ui.models.property.TimeBar

/**
 * What the point-of-interest screen shows of a building, an entity or an event.
 */
interface PoiView {
    val operationHours: TimeBar?
    val name: String
    val address: String
    val imageUrls: List<String>
    val id: Int
    val placeholderImageId: Int
    val hoursList: List<Hours>?
    val description: String
}
