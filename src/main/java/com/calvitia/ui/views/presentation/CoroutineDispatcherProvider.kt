package com.calvitia.ui.views.presentation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Gives the view models the dispatcher for their background work.
 */
class CoroutineDispatcherProvider {
    fun IO(): CoroutineDispatcher = Dispatchers.IO
}
