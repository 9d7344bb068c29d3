/*
 * Lists saved routes in a RecyclerView with name search, and pages through each route's legs in a
 * ViewPager2 with tab indicators. allRoutes holds the full set given to updateRoutes, while
 * displayedRoutes holds the rows shown. The filter, reloadList and deletions replace or trim
 * displayedRoutes. Filter results report emptiness through onEmptySearchList. The options button
 * hands the tapped view and its route to onMenuItemClicked.
 */
package com.calvitia.ui.save_routes_ui.saved_route_list.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.calvitia.ui.data.local.db.savedroutes.RouteData
import com.calvitia.ui.data.local.db.savedroutes.RoutePageDestinations
import com.calvitia.ui.data.local.db.savedroutes.SavedRouteItem
import com.calvitia.ui.databinding.SavedRouteItemBinding
import com.calvitia.ui.models.beans.map.ItineraryItem

class SavedRoutesListAdapter(
    private val onMenuItemClicked: (View, SavedRouteItem) -> Unit,
    private val onEmptySearchList: (Boolean) -> Unit,
) :
    RecyclerView.Adapter<SavedRoutesListAdapter.RouteViewHolder>(), Filterable {
    /**
     * Backs every row and getItemCount. This list may be a filter result or a copy of allRoutes,
     * so it is swapped rather than shared.
     */
    private var displayedRoutes: ArrayList<SavedRouteItem> = ArrayList()
    /**
     * The full set the filter always starts from, so clearing the query can bring back routes that
     * were hidden earlier.
     */
    private var allRoutes: ArrayList<SavedRouteItem> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RouteViewHolder {
        val binding = SavedRouteItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return RouteViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RouteViewHolder, position: Int) {
        holder.bind(displayedRoutes[position], position)
    }

    override fun getItemCount(): Int = displayedRoutes.size

    /**
     * Drops any active filter and shows every route again. Unlike publishResults, it does not call
     * onEmptySearchList.
     */
    fun reloadList() {
        displayedRoutes = ArrayList(allRoutes)
        notifyDataSetChanged()
    }

    /**
     * Both lists are copied from newRoutes, so later changes to the caller's list do not reach the
     * adapter.
     */
    fun updateRoutes(newRoutes: List<SavedRouteItem>) {
        allRoutes = ArrayList(newRoutes)
        displayedRoutes.clear()
        displayedRoutes.addAll(newRoutes)
        notifyDataSetChanged()
    }

    /**
     * Looks the id up among the shown rows and, when it is found, drops it from both lists.
     */
    fun updateListAfterDelete(routeId: Int) {
        val index = displayedRoutes.indexOfFirst { it.routeId == routeId }
        if (index != -1) {
            displayedRoutes.removeAt(index)
            allRoutes.removeIf { it.routeId == routeId }
            notifyItemRemoved(index)
            // Rebinding from the removed index onward refreshes the positions that bind uses. For
            // example, removing index 2 of 5 rows leaves 4, and the row now at index 3 hides its
            // divider.
            notifyItemRangeChanged(index, displayedRoutes.size)
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // A null or empty query keeps every route. Otherwise the match is a
                // case-insensitive substring of routeName, e.g. "gate" matches "North Gate Loop".
                // Runs on a worker thread, so the rows shown change only in publishResults.
                val filtered = if (constraint.isNullOrEmpty()) {
                    ArrayList(allRoutes)
                } else {
                    ArrayList(allRoutes.filter { route ->
                        route.routeName.contains(constraint.toString(), ignoreCase = true)
                    })
                }
                return FilterResults().apply {
                    values = filtered
                }
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // A null result falls back to all routes. The cast holds because performFiltering
                // always stores an ArrayList.
                displayedRoutes = (results?.values as ArrayList<SavedRouteItem>?) ?: ArrayList(
                    allRoutes
                )
                // This reports true for any empty result, including an unfiltered list that has no
                // routes.
                if (displayedRoutes.isEmpty()) {
                    onEmptySearchList(true)
                } else {
                    onEmptySearchList(false)
                }
                notifyDataSetChanged()
            }
        }
    }

    inner class RouteViewHolder(private val binding: SavedRouteItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Kept per holder so that a recycled holder can detach its old mediator and callback
         * before binding another route.
         */
        private var tabLayoutMediator: TabLayoutMediator? = null
        private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

        fun bind(route: SavedRouteItem, position: Int) {
            binding.routeName.text = route.routeName
            // Only the last displayed row hides its divider, judged by the size at bind time.
            binding.dividerView.visibility =
                if (position == displayedRoutes.size - 1) View.INVISIBLE else View.VISIBLE

            // The JSON is nested twice. route.itinerary decodes to RouteData, whose itinerary
            // field is itself a JSON array of ItineraryItem. An empty stored itinerary decodes to
            // null and gives no stops.
            val routeData = Gson().fromJson(route.itinerary, RouteData::class.java)
            val itineraryList = routeData?.let { Gson().fromJson(it.itinerary, Array<ItineraryItem>::class.java).toList() }.orEmpty()
            val destinations = mutableListOf<RoutePageDestinations>()

            // Consecutive stops form legs, so n stops give n-1 pages. For example, stops A, B, C
            // give A to B and B to C. With zero or one stop the range is empty and the pager gets
            // no pages.
            for (i in 0 until itineraryList.size - 1) {
                destinations.add(RoutePageDestinations(
                    itineraryList[i].name,
                    itineraryList[i + 1].name
                ))
            }

            val adapter = RouteViewPagerAdapter(destinations)
            binding.routeViewpager.adapter = adapter

            // Tabs only mirror the pager position; no tab content is set. The mediator of the
            // row this holder showed before is detached first.
            tabLayoutMediator?.detach()
            tabLayoutMediator = TabLayoutMediator(binding.tabLayout, binding.routeViewpager) { _, _ -> }.also { it.attach() }

            binding.ibSaveRouteItemOptions.setOnClickListener {
                onMenuItemClicked(it, route)
            }

            // Prev starts hidden for the first page. After that, onPageSelected sets both arrows.
            binding.ibPrev.visibility = View.INVISIBLE
            binding.ibNext.setOnClickListener {
                val nextItem = binding.routeViewpager.currentItem + 1
                // Both click guards keep currentItem within 0 until itemCount, so a tap on the
                // last or first page does nothing.
                if (nextItem < adapter.itemCount) binding.routeViewpager.currentItem = nextItem
            }

            binding.ibPrev.setOnClickListener {
                val prevItem = binding.routeViewpager.currentItem - 1
                if (prevItem >= 0) binding.routeViewpager.currentItem = prevItem
            }

            // The callback of the row this holder showed before is unregistered first.
            pageChangeCallback?.let { binding.routeViewpager.unregisterOnPageChangeCallback(it) }
            pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // With 3 pages, page 0 hides Prev, page 2 hides Next, and page 1 shows both.
                    // With one page, both arrows are hidden.
                    binding.ibPrev.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
                    binding.ibNext.visibility = if (position == adapter.itemCount - 1) View.INVISIBLE else View.VISIBLE
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    adapter.notifyDataSetChanged()
                }
            }.also { binding.routeViewpager.registerOnPageChangeCallback(it) }
        }
    }
}
