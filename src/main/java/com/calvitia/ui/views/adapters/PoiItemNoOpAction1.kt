package com.calvitia.ui.views.adapters

/**
 * Adapter item NOp lambdas.
 */
private object PoiItemNoOpAction1 : () -> Unit {
    override fun invoke() {}
}
