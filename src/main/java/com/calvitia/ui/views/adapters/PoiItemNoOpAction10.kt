package com.calvitia.ui.views.adapters

/**
 * Adapter item NOp lambdas.
 */
private object PoiItemNoOpAction10 : () -> Unit {
    override fun invoke() {
    }
}
