/*
 * Starts AppTemplateMainActivity with the content server running and waits for the map view's
 * language code to be "en". It then hands the activity a copy of its configuration set to Canada
 * French. The map's language code must become "fr" at once, with no waiting.
 */
package com.calvitia.app_template;

import static com.calvitia.testing.TestSupport.await;
import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;

import com.calvitia.map.MapApi;
import com.calvitia.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** The map's language follows a new device locale. */
@RunWith(RobolectricTestRunner.class)
public class AppTemplateMainActivityTest {

    @Test
    public void aLocaleChangeSetsTheMapLanguageOfTheNewLocale() {
        TestSupport.startContentServer();
        AppTemplateMainActivity activity = Robolectric.buildActivity(AppTemplateMainActivity.class).setup().get();
        MapApi mapApi = activity.provideCalvitiaMapApi();
        await(() -> "en".equals(mapApi.mapView().config().getLanguageCode()));

        // The copy keeps every other setting of the current configuration. Canada French has
        // language fr and country CA, and only "fr" is expected back.
        Configuration french = new Configuration(activity.getResources().getConfiguration());
        french.setLocale(Locale.CANADA_FRENCH);
        // Called directly rather than through Robolectric's configuration change, so the activity
        // is not recreated and mapApi still refers to its map.
        activity.onConfigurationChanged(french);

        assertEquals("fr", mapApi.mapView().config().getLanguageCode());
    }
}
