package com.calvitia.ui.views.adapters

/**
 * Adapter item NOp lambdas.
 */
private object PoiItemNoOpStringAction5 : (String) -> Unit {
    override fun invoke(phoneNumber: String) {}
}
