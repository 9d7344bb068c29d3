/*
 * Feeds a ViewPager2 with one page per leg of a route, showing the leg's source name above its
 * destination name. The list is fixed when the adapter is built, and nothing here changes it, so
 * SavedRoutesListAdapter builds a new adapter on each row bind.
 */
package com.calvitia.ui.save_routes_ui.saved_route_list.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calvitia.ui.data.local.db.savedroutes.RoutePageDestinations
import com.calvitia.ui.databinding.RoutePagerLocationItemBinding

class RouteViewPagerAdapter(private val routePageDestinations: List<RoutePageDestinations>) :
    RecyclerView.Adapter<RouteViewPagerAdapter.LocationViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder {
        val binding = RoutePagerLocationItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return LocationViewHolder(binding)
    }

    override fun onBindViewHolder(holder: LocationViewHolder, position: Int) {
        // The position always lies in 0 until getItemCount, so the index is always in range.
        holder.bind(routePageDestinations[position])
    }

    override fun getItemCount(): Int = routePageDestinations.size

    inner class LocationViewHolder(private val binding: RoutePagerLocationItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(routePageDestinations: RoutePageDestinations) {
            binding.topTextView.text = routePageDestinations.sourceName
            binding.bottomTextView.text = routePageDestinations.destinationName
        }
    }
}
