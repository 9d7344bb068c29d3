/*
 * Gives fragments a view binding that is created in onCreateView, passed once to init, and cleared
 * in onDestroyView, so viewBinding is only meaningful between those callbacks. Subclasses can also
 * find an interface provider on the parent fragment, the activity or the context, and they get
 * small helpers for toasts and visibility.
 */
package com.calvitia.ui.views.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.calvitia.map.MapApi
import com.calvitia.positioning.CoreApi
import com.calvitia.ui.MapUiApi

abstract class BaseFragment<T> : Fragment() {
    private var binding: ViewBinding? = null

    var mapApi: MapApi? = null

    var coreApi: CoreApi? = null

    var mapUiApi: MapUiApi? = null

    abstract fun constructViewBinding(): ViewBinding?

    abstract fun init(viewBinding: ViewBinding)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = constructViewBinding()
        // When constructViewBinding returns null, init is skipped and the fragment has no view.
        binding?.let {
            init(it)
        }
        return binding?.root
    }

    /**
     * Looks up [TProvider] on the parent fragment, then the activity, then the context.
     * Throws if none of them implements it.
     */
    protected inline fun <reified TProvider> fetchProviderRequired(): TProvider {
        // when (true) takes the first check that holds, so the parent fragment wins over the
        // activity, and the activity wins over the context.
        val provider = when (true) {
            (parentFragment is TProvider) -> parentFragment as TProvider
            (activity is TProvider) -> activity as TProvider
            (context is TProvider) -> context as TProvider
            else -> null
        }
        if (provider == null) {
            // The error names the primary navigation child fragment when one is set, and otherwise
            // names this fragment's class.
            val fragment = childFragmentManager.primaryNavigationFragment
            val friendlyName = fragment?.let {
                fragment::class.java.simpleName
            } ?: this::class.java.simpleName
            throw NullPointerException("$friendlyName must implement ${TProvider::class.java.simpleName}")
        }

        return provider
    }

    /**
     * Looks up [TProvider] on the parent fragment, then the activity, then the context.
     * Returns null if none of them implements it.
     */
    protected inline fun <reified TProvider> fetchProviderOptional(): TProvider? {
        val provider = when (true) {
            (parentFragment is TProvider) -> parentFragment as TProvider
            (activity is TProvider) -> activity as TProvider
            (context is TProvider) -> context as TProvider
            else -> null
        }

        return provider
    }

    /**
     * The cast to T is unchecked, so T must match the binding that constructViewBinding builds.
     * Outside the view lifecycle, the stored value is null.
     */
    val viewBinding: T get() = binding as T

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference to the destroyed view hierarchy so that this fragment does not keep
        // it.
        binding = null
    }

    fun showError(@StringRes stringRes: Int) {
        // requireContext throws if the fragment is not attached.
        Toast.makeText(
            requireContext(),
            stringRes,
            Toast.LENGTH_SHORT
        ).show()
    }

    fun showLoading(view: View) {
        view.visibility = (View.VISIBLE)
    }
}
