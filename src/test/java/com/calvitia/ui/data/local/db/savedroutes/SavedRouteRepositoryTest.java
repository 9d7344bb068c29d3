/*
 * Checks SavedRouteRepositoryImpl on the SavedRouteDbHelper singleton: inserting routes under two
 * properties, listing by property, looking up by itinerary string, refusing duplicate names on
 * insert and rename, renaming, and deleting by id.
 */
package com.calvitia.ui.data.local.db.savedroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedRouteRepositoryTest {

    /**
     * Built once per test instance over the database helper singleton for the Robolectric
     * application.
     */
    private final ISavedRouteRepository repository =
            new SavedRouteRepositoryImpl(SavedRouteDbHelper.getInstance(RuntimeEnvironment.getApplication()));

    @Test
    public void savedRoutesAreStoredRenamedAndDeletedPerProperty() {
        // The item's id of 0 is replaced by the generated row id, which insert returns and which
        // must be positive.
        long id = repository.insert(new SavedRouteItem(0, "Gate run", "[itinerary A]", 7, 1000L));
        assertTrue(id > 0);
        // This route belongs to property 8 and must not show up in property 7's list below.
        repository.insert(new SavedRouteItem(0, "Elsewhere", "[itinerary B]", 8, 1000L));

        List<SavedRouteItem> routes = repository.getSavedRoutesByPropertyId(7);
        assertEquals(1, routes.size());
        assertEquals("Gate run", routes.get(0).getRouteName());
        // doesRouteExist matches on the itinerary string, not on the route name.
        assertTrue(repository.doesRouteExist("[itinerary A]"));

        // A second route under a name already taken is refused.
        assertEquals(-1L, repository.insert(new SavedRouteItem(0, "Gate run", "[itinerary C]", 7, 2000L)));
        // "Elsewhere" is only used under property 8, so route names are refused across all
        // properties, not only within one.
        assertFalse(repository.updateRouteName((int) id, "Elsewhere"));

        assertTrue(repository.updateRouteName((int) id, "To the lounge"));
        assertEquals("To the lounge", repository.getSavedRoutesByPropertyId(7).get(0).getRouteName());

        // The delete returns the number of rows it removed, here the one route.
        assertEquals(1, repository.deleteSavedRoutesByRouteId((int) id));
        assertTrue(repository.getSavedRoutesByPropertyId(7).isEmpty());
        // After the delete the itinerary lookup is false again.
        assertFalse(repository.doesRouteExist("[itinerary A]"));
    }
}
