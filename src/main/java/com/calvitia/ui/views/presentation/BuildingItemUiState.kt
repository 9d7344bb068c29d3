/*
 * Holds an optional list of buildings and an optional single building, both null by default.
 */
package com.calvitia.ui.views.presentation

import com.calvitia.ui.domain.Building

data class BuildingItemUiState(
    val buildings: List<Building>? = null,
    val building: Building? = null,
)
