/*
 * Wraps a MapViewModel, kept in a mutable nullable field, to run map actions whose results arrive
 * through callbacks. It downloads and selects a property, drills from property to building to
 * entity or floor, and turns deeplink destinations into a routing request. Each step starts inside
 * the listener of the step before it, so steps run in order. When mMapViewModel is null, the
 * download and show methods register no listener, so their callback or consumer never runs.
 */
package com.calvitia.ui.map

import android.content.Context
import com.calvitia.map.MapApi
import com.calvitia.positioning.core.map_download.PropertyDownloadManager
import com.calvitia.positioning.core.models.internal.DownloadStatus
import com.calvitia.positioning.coreObjects.EntityZone
import com.calvitia.positioning.coreObjects.ISearchable
import com.calvitia.positioning.coreObjects.SearchEntity
import com.calvitia.positioning.deeplink.DeeplinkData
import com.calvitia.ui.data.local.db.repositories.tags.Tag
import com.calvitia.ui.interfaces.OnActionCompleteCallback
import com.calvitia.ui.models.beans.map.ItineraryItem
import java.util.Objects
import java.util.function.Consumer
import java.util.stream.Collectors

class MapDownloadUtil (mapViewModel: MapViewModel){

    var mMapViewModel: MapViewModel? = mapViewModel


    /**
     * Reports true only when selectProperty plots successfully, and false when the download fails.
     * A null status counts as not downloaded, so a download is started.
     */
    fun downloadAndSelectProperty(propertyId: Int, callback: OnActionCompleteCallback) {
        val downloadStatus = mMapViewModel?.coreApi?.properties()?.getDownloadStatus(propertyId)?.status
        // status 3: the property is already downloaded and can be selected directly
        val isDownloaded = downloadStatus != null && downloadStatus == DownloadStatus.DOWNLOADED
        if (isDownloaded) {
            mMapViewModel?.selectProperty(propertyId, object : MapApi.DefaultPlotListener() {
                override fun onPlotted(isSuccess: Boolean) {
                    super.onPlotted(isSuccess)
                    callback.onActionComplete(isSuccess)
                }
            })
        } else {
            mMapViewModel?.mapApi?.coreApi?.properties()?.startDownload(propertyId, object :
                PropertyDownloadManager.OnCompleteListener {
                override fun onComplete(id: Int) {
                    // Selects by the id the download reports, not by the propertyId captured from
                    // the outer call.
                    mMapViewModel?.selectProperty(id, object : MapApi.DefaultPlotListener() {
                        override fun onPlotted(isSuccess: Boolean) {
                            super.onPlotted(isSuccess)
                            callback.onActionComplete(isSuccess)
                        }
                    })
                }

                override fun onFail(id: Int, e: Exception) {
                    callback.onActionComplete(false)
                }
            })
        }
    }

    /**
     * Goes property, then building (only when buildingId > 0), then the entity for the zone. The
     * property step's success flag is not checked before continuing. For example, buildingId 5,
     * floorId 2 and no matching entity gives the result of switchFloor(5, 2). With buildingId 0
     * and no entity, the result is false.
     */
    fun showMap(propertyId: Int, buildingId: Int, floorId: Int, entityId: Int, consumer: Consumer<Boolean>) {

        // Built once so both entity lookups below query the same zone.
        val zone = EntityZone(propertyId, buildingId, floorId, entityId)

        mMapViewModel?.mapApi?.data()?.selectPropertyAndDrawIfNeeded(propertyId, object : MapApi.DefaultPropertyPlotListener() {
            override fun onPlotted(success: Boolean) {
                super.onPlotted(success)
                if (buildingId > 0) {
                    mMapViewModel?.mapApi?.data()?.selectBuildingAndDrawIfNeeded(buildingId, object : MapApi.DefaultPlotListener() {
                        override fun onPlotted(success: Boolean) {
                            super.onPlotted(success)
                            if (!success) {
                                consumer.accept(false)
                                return
                            }
                            mMapViewModel?.coreApi?.properties()?.getEntity(zone) { entity ->
                                if (entity != null) {
                                    mMapViewModel?.mapApi?.data()?.selectEntity(entity) { b ->
                                        consumer.accept(b)
                                    }
                                } else {
                                    if (floorId > 0) {
                                        // switchFloor may give a nullable result; comparing with
                                        // true turns null into false.
                                        val switched = mMapViewModel?.mapApi?.data()?.switchFloor(buildingId, floorId)
                                        consumer.accept(switched == true)
                                    } else {
                                        consumer.accept(false)
                                    }
                                }
                            }
                        }
                    })
                } else {
                    mMapViewModel?.coreApi?.properties()?.getEntity(zone) { entity ->
                        if (entity != null) {
                            mMapViewModel?.mapApi?.data()?.selectEntity(entity) { b ->
                                consumer.accept(b)
                            }
                        } else {
                            // Without a building, there is no floor fallback, so a missing entity
                            // always reports false.
                            consumer.accept(false)
                        }
                    }
                }
            }
        })

    }

    fun showRoutingOnMap(context: Context?, destinations: List<DeeplinkData.Destination>) {

        // An empty list returns before extractRoutingParams runs, so no routing request is made.
        if (destinations.isEmpty()) return

        val coreApi = mMapViewModel?.mapApi?.coreApi
        MapViewModel.extractRoutingParams(context, coreApi, destinations) { itineraryItems ->
            // request routing to the resolved destinations
            requestRoutingTo(itineraryItems)
        }
    }

    private fun requestRoutingTo(itineraryItems: List<ISearchable?>) {
        // The first filter drops null entries. The second drops items that are neither Tag nor
        // SearchEntity. For example, [Tag, null, other] becomes one ItineraryItem. An empty result
        // is still passed to requestRouting.
        val mappedAndFilteredItems = itineraryItems.stream()
            .filter { obj -> Objects.nonNull(obj) }
            .map { item ->
                when (item) {
                    is Tag -> ItineraryItem.createFromTag(item)
                    is SearchEntity -> ItineraryItem.createFromSearchEntity(item)
                    else -> null
                }
            }
            .filter { obj: ItineraryItem? -> Objects.nonNull(obj) }
            .collect(Collectors.toList())

        mMapViewModel?.requestRouting(mappedAndFilteredItems,null)
    }

    /**
     * Pending listeners read the field when they fire, so they use the replacement model.
     */
    fun setMapViewModel(mapViewModel: MapViewModel) {
        mMapViewModel = mapViewModel
    }


}
