/*
 * Creates view models for ViewModelProvider using the given CoreApi and dispatcher provider. It
 * builds POIViewModel for POIViewModel or any of its supertypes. Any other class throws.
 */
package com.calvitia.ui.views.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.calvitia.positioning.CoreApi

class ViewModelFactory(
    private val coreApi: CoreApi,
    private val coroutineDispatcherProvider: CoroutineDispatcherProvider
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(POIViewModel::class.java)) {
            return POIViewModel(coreApi, coroutineDispatcherProvider) as T
        }
        throw IllegalArgumentException("ViewModel Not Found")
    }
}
