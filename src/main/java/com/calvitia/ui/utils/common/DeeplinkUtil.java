/*
 * Turns itinerary items and route options into the parts of a deep link, and hands a finished link
 * to the system share sheet. Destinations come from the itinerary and the option string from the
 * route settings. The three methods share no state and can be called in any order.
 */
package com.calvitia.ui.utils.common;

import android.content.Context;
import android.content.Intent;

import com.calvitia.positioning.deeplink.DeeplinkData;
import com.calvitia.ui.models.beans.map.ItineraryItem;
import com.calvitia.ui.models.beans.map.RouteOptions;

import java.util.ArrayList;
import java.util.List;

public class DeeplinkUtil {

    /**
     * Current-location entries, and items without a search entity zone (tags), are skipped and the
     * input order is kept. Each other item uses the entity id of its search entity's first zone.
     */
    public static List<DeeplinkData.Destination> createDestinationsFromItinerary(List<ItineraryItem> items) {
        List<DeeplinkData.Destination> destinations = new ArrayList<>();
        items.forEach(item -> {
            if (!item.isCurrentLocation() && item.getSearchEntity() != null
                    && !item.getSearchEntity().getEntityZones().isEmpty()){
                // Each destination pairs the item's property and building ids with a zone entity
                // id. When a search entity has several zones, only the one its iterator returns
                // first is used.
                destinations.add(new DeeplinkData.Destination(
                        item.getPropertyId(),
                        item.getBuildingId(),
                        item.getSearchEntity().getEntityZones().iterator().next().getEntityId()));
            }
        });
        return destinations;
    }

    /**
     * Builds a comma-separated option list by appending each token with a trailing comma and
     * cutting the last comma at the end. For example, shortest route plus accessibility gives
     * "OptimizeItinerary,IncludeElevators,IncludeRamps". Null options, or options with nothing
     * enabled, give an empty string.
     */
    public static String createRouteOptionString(RouteOptions routeOptions) {
        if (routeOptions == null) {
            return "";
        }
        StringBuilder strOptions = new StringBuilder();
        if (routeOptions.isShortestRoute()) {
            strOptions.append("OptimizeItinerary,");
        }
        if (routeOptions.isAccessibilityRequired()) {
            // if accessibility is required, other stuff is ignored
            strOptions.append("IncludeElevators,");
            strOptions.append("IncludeRamps,");
        } else {

            if (routeOptions.isAllowStairs()) {
                strOptions.append("IncludeStairs,");
            }

            if (routeOptions.isAllowElevators()) {
                strOptions.append("IncludeElevators,");
            }

            if (routeOptions.isAllowEscalators()) {
                strOptions.append("IncludeEscalators,");
            }
        }
        if (strOptions.length() == 0) {
            return "";
        }
        // drop the trailing comma
        return strOptions.toString().substring(0, strOptions.length() - 1);
    }

    public static void shareDeepLink(Context context, String deeplink) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, deeplink);
        intent.setType("text/plain");
        // Shows an untitled chooser of plain-text send targets, started from the caller's context.
        context.startActivity(Intent.createChooser(intent, null));
    }
}
