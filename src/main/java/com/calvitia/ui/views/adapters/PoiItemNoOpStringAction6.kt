package com.calvitia.ui.views.adapters

/**
 * Adapter item NOp lambdas.
 */
private object PoiItemNoOpStringAction6 : (String) -> Unit {
    override fun invoke(url: String) {
    }
}
