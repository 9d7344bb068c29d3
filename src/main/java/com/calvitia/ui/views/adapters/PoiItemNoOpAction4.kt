package com.calvitia.ui.views.adapters

/**
 * Adapter item NOp lambdas.
 */
private object PoiItemNoOpAction4 : () -> Unit {
    override fun invoke() {
    }
}
