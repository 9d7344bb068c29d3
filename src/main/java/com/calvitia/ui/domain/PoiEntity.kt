/*
 * Holds a point of interest for the UI as a PoiView; text and collection fields default to empty,
 * so callers must pass only name, id, description and both hours fields.
 */
package com.calvitia.ui.domain

import com.calvitia.positioning.coreObjects.Hours
import com.calvitia.ui.R
import com.calvitia.ui.models.property.TimeBar

/**
 * isFavorite is the only mutable field, and data-class equality includes it.
 */
data class PoiEntity(
    val shortName: String = "",
    val phoneNumber: String = "",
    val website: String = "",
    val categoryName: String = "",
    val socialMedia: Map<String, String> = HashMap(),
    val distance: String = "",
    val regionName: String = "",
    val tags: List<String> = ArrayList(),
    var isFavorite: Boolean = false,

    override val operationHours: TimeBar?,
    override val name: String,
    override val address: String = "",
    override val imageUrls: List<String> = ArrayList(),
    override val id: Int,
    override val placeholderImageId: Int = R.drawable.no_image_placeholder,
    override val hoursList: List<Hours>?,
    override val description: String,
) : PoiView
