/*
 * Holds shared argument key strings and a point-of-interest type enum, so code that puts an
 * argument and code that reads it refer to one definition.
 */
package com.calvitia.ui.utils.common

/**
 * The [Constants] object contains general frequently used app wide constants.
 */
object Constants {
    enum class POIType { NONE, ENTITY, BUILDING, PROPERTY, EVENT, NEWS }

    const val ARG_ENTITY_ID = "entityId"
    const val ARG_POI_TYPE = "entityType"
    /**
     * Unlike the String keys around it, this is an Int value.
     */
    const val ARG_POI_TYPE_ENTITY = 0
    const val ARG_PROPERTY_ID = "propertyId"
    const val ARG_BUILDING_ID = "buildingId"
    const val ARG_FLOOR_ID = "floorId"

    const val ARG_CATEGORY = "category"
    const val ARG_CATEGORY_ID = "categoryId"
    const val ARG_CATEGORY_NAME_ID = "categoryNameId"

    const val ARG_CAMPAIGN_ID = "campaignId"
}
