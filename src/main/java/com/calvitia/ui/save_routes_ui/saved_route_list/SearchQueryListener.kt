package com.calvitia.ui.save_routes_ui.saved_route_list

import android.widget.Filterable
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.calvitia.ui.R

/**
 * Filters the fragment's saved routes by name as the query changes; an empty query shows them all.
 */
class SearchQueryListener(private val fragment: SavedRouteListFragment) : SearchView.OnQueryTextListener {

    override fun onQueryTextSubmit(query: String?): Boolean = filter(query)

    override fun onQueryTextChange(newText: String?): Boolean = filter(newText)

    private fun filter(query: String?): Boolean {
        val list = fragment.view?.findViewById<RecyclerView>(R.id.routeRecyclerView)
        (list?.adapter as? Filterable)?.filter?.filter(query)
        return true
    }
}
