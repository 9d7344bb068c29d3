package com.calvitia.ui.views.adapters

/**
 * Adapter item NOp lambdas.
 */
private object PoiItemNoOpAction9 : () -> Unit {
    override fun invoke() {
    }
}
