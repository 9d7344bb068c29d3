/*
 * Checks that favourites written through one SavedEntitiesRepository are read back by a new
 * repository on the same SavedEntitiesDbHelper singleton, including a building-wide place stored
 * with -1 for entity and floor, and that clearing a favourite is persisted as well.
 */
package com.calvitia.ui.data.local.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvitia.positioning.coreObjects.Entity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedEntitiesRepositoryTest {

    private static SavedEntitiesRepository newRepository() {
        // Each call builds a fresh repository with a null first argument, so whatever is read back
        // must come from the database and not from an earlier repository's memory.
        return new SavedEntitiesRepository(null, SavedEntitiesDbHelper.getInstance(RuntimeEnvironment.getApplication()));
    }

    private static Entity entity(int floorId, String nameKey) {
        // Gson accepts this relaxed JSON with unquoted names and single-quoted strings; only the
        // floor and the name key vary, with property 1001, building 2 and entity 17 fixed.
        return new Gson().fromJson("{propertyId: 1001, buildingId: 2, floorId: " + floorId + ", entityId: 17, nameKey: '" + nameKey + "'}", Entity.class);
    }

    @Test
    public void favouritesAreReadBackByALaterRepository() {
        Entity cafe = entity(3, "cafe");
        // A building-wide place (no floor) is stored without entity and floor, as POIViewModel writes it.
        Entity lounge = entity(0, "lounge");
        SavedEntitiesRepository first = newRepository();
        first.updateAsJustViewedByEntity(cafe);
        first.updateFavorite(1001, 2, 17, 3, "cafe", true);
        // The building-wide lounge is stored with -1 for entity and floor, yet the lookup below
        // with an entity of floor 0 still has to find it.
        first.updateFavorite(1001, 2, -1, -1, "lounge", true);

        SavedEntitiesRepository later = newRepository();
        assertTrue(later.getFavoriteEntity(cafe).isFavorite());
        assertTrue(later.getFavoriteEntity(lounge).isFavorite());
        // The pharmacy has the same ids and floor as the cafe and differs only in its name key, so
        // a null here shows the name key takes part in the match.
        assertNull(later.getFavoriteEntity(entity(3, "pharmacy")));

        later.updateFavorite(1001, 2, 17, 3, "cafe", false);
        // A third repository finds the cafe's row still present but with isFavorite false, so
        // clearing updates the flag and does not return null.
        assertFalse(newRepository().getFavoriteEntity(cafe).isFavorite());
    }
}
