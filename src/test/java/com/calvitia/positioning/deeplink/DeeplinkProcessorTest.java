/*
 * Checks that a routing link built by DeeplinkProcessor.generateDeeplink parses back through
 * DeeplinkData into the same feature path, property id, destinations and option string, and that
 * canHandleDeeplink accepts such a link but refuses malformed ones; Robolectric supplies a working
 * android.net.Uri on the JVM.
 */
package com.calvitia.positioning.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkProcessorTest {
    @Test
    public void aRoutingLinkReadsBackToTheSamePropertyDestinationsAndOptions() {
        // Both destinations start with 12, the value the test expects back from getPropertyId, and
        // they differ in their other two fields, so order and every field must survive the round
        // trip.
        List<DeeplinkData.Destination> destinations = Arrays.asList(
                new DeeplinkData.Destination(12, 3, 41), new DeeplinkData.Destination(12, 4, 7));
        String link = DeeplinkProcessor.generateDeeplink("airnav://", "maps.example", "OptimizeItinerary,IncludeStairs", destinations);

        DeeplinkData data = new DeeplinkData(Uri.parse(link));
        // The processor is built with null, so canHandleDeeplink has to decide from the Uri alone
        // without whatever that constructor argument provides.
        assertTrue(new DeeplinkProcessor(null).canHandleDeeplink(Uri.parse(link)));
        assertEquals(DeeplinkProcessor.FEATURE_MAP_ROUTING, data.getFeaturePath());
        assertEquals(12, data.getPropertyId());
        // List.equals compares element by element with Destination.equals, so both the count and
        // the order of destinations are checked.
        assertEquals(destinations, data.getDestinations());
        assertEquals("OptimizeItinerary,IncludeStairs", data.getRouteOptions());
    }

    @Test
    public void aBadLinkIsRefused() {
        // A routing path is not enough on its own: this link, whose destinations value is unlike
        // the generated one, is refused, and so is a path other than map/routing.
        assertFalse(new DeeplinkProcessor(null).canHandleDeeplink(Uri.parse("airnav://maps.example/map/routing?destinations=3-41")));
        assertFalse(new DeeplinkProcessor(null).canHandleDeeplink(Uri.parse("airnav://maps.example/other")));
    }
}
