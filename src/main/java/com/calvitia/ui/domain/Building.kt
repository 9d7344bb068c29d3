package com.calvitia.ui.domain

import com.calvitia.positioning.coreObjects.Hours
import com.calvitia.ui.R
import com.calvitia.ui.models.property.TimeBar

/**
 * View model used to display building information to user.
 */
data class Building(
    val phoneNumber: String = "",
    val website: String = "",
    override val operationHours: TimeBar?,
    override val name: String,
    override val address: String = "",
    override val imageUrls: List<String> = mutableListOf(),
    override val id: Int,
    override val placeholderImageId: Int = R.drawable.no_image_placeholder,
    override val hoursList: List<Hours>?,
    override val description: String
) : PoiView
