package com.calvitia.positioning.deeplink;

import android.net.Uri;

import com.calvitia.positioning.CoreApi;

import java.util.List;

/**
 * Deep link constructor and extractor class. It handles available deep links features. Every time the
 * link matches any available feature - the {@link DeeplinkData} object will be constructed and returned
 * in the callback method {@link Callback#onDeeplinkMatch(DeeplinkData)}
 */
public class DeeplinkProcessor {

    private CoreApi coreApi;

    public DeeplinkProcessor(CoreApi coreApi) {
        this.coreApi = coreApi;
    }
    public static String TAG = "DeeplinkProcessor";

    /** Map Features tags **/
    public static final String FEATURE_MAP_ROUTING = "/map/routing";
    public static final String FEATURE_MAP_SELECT = "/map/select";

    /** Feed Features tags **/
    public static final String FEATURE_FEEDS = "/feeds";

    /** Alert Features tags **/
    public static final String FEATURE_EMERGENCY_ALERT = "/alerts/emergency_alert";

    public interface Callback {
        void onDeeplinkMatch(DeeplinkData data);
    }

    /**
     * Returns false for a null link or one that DeeplinkData cannot parse. The "/map" and
     * "/alerts" prefixes accept any sub-path, not only the feature constants above.
     */
    public boolean canHandleDeeplink(Uri link) {
        boolean canHandle = false;
        if (link != null) {
            String featurePath;
            try {
                featurePath = new DeeplinkData(link).getFeaturePath();
            } catch (Exception ignored) {
                return false;
            }
            // Checking against supported feature endpoints
            canHandle =
                    featurePath.startsWith(FEATURE_FEEDS) ||
                    featurePath.startsWith("/map") ||
                    featurePath.startsWith("/alerts");
        }
        return canHandle;
    }

    /**
     * Based on the short link URL an object (event){@link DeeplinkData} will be constructed and
     * returned anytime the event happens
     *
     * @param link - short URL link to be processed
     * @param callback {@link Callback} method that will be fired every time the short URL pattern match the
     *                                 appropriate object
     */
    public boolean parseDeepLink(Uri link, Callback callback) {
        // The link is parsed again below. Any exception, including one from analytics or the
        // callback, makes this return false.
        boolean canAccept = canHandleDeeplink(link);
        if (!canAccept) return false;
        try {
            DeeplinkData deeplinkData = new DeeplinkData(link);
            /**
             * Adds deeplink tracking event to analytics.
             */
            coreApi.analytics().addDeeplinkEvent(deeplinkData.getUrl());
            // The analytics event is recorded before the callback runs, so it is logged even if
            // the callback throws.
            callback.onDeeplinkMatch(deeplinkData);
            return true;
        }
        catch (Exception ignored) {}
        return false;
    }

    /**
     * Generates a deeplink based on passed routing info.
     *
     * @param scheme of the deeplink (includes the ://)
     * @param host of the deeplink.
     * @param routeOptions of the routing data.
     * @return the deeplink.
     */
    public static String generateDeeplink(
        String scheme,
        String host,
        String routeOptions,
        List<DeeplinkData.Destination> destinations
    ) {
        // destinations must hold at least one entry, since the property id comes from the first
        // one. routeOptions must be non-null. Values are appended without URL encoding.
        StringBuilder deeplink = new StringBuilder();

        // Append the scheme and host.
        deeplink
                .append(scheme)
                .append(host);

        // Append the routing feature.
        deeplink
                .append(DeeplinkProcessor.FEATURE_MAP_ROUTING)
                .append("?property=")
                .append(destinations.get(0).propertyId);

        // Append the routing options.
        if (!routeOptions.isEmpty()) {
            deeplink
                    .append("&routeOptions=")
                    .append(routeOptions);
        }

        // Append the destinations.
        if (!destinations.isEmpty()) {
            deeplink
                    .append("&destinations=");

            for (DeeplinkData.Destination destination : destinations) {
                deeplink
                        .append(destination.buildingId)
                        .append(":")
                        .append(destination.entityId)
                        .append(",");
            }
        }

        return deeplink.toString().substring(0, deeplink.length() - 1);
    }
}
