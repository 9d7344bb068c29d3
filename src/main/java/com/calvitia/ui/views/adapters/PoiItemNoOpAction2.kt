package com.calvitia.ui.views.adapters

/**
 * Adapter item NOp lambdas.
 */
private object PoiItemNoOpAction2 : () -> Unit {
    override fun invoke() {}
}
