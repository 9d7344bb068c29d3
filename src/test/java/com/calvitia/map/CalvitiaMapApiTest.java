/*
 * Builds a core API and a map API over it, and downloads property 1001 before each test. A
 * listener records every selection-change callback in changes as a short string, such as "floor
 * 11>13", so tests compare the order and values of changes as lists. The select helper selects a
 * property through selectPropertyAndDrawIfNeeded. It reports the cache result, the plot result,
 * and whether a PROPERTY_PLOTTED event was heard.
 */
package com.calvitia.map;

import static com.calvitia.testing.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.core.map_download.PropertyDownloadManager;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.testing.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The map API's selection over the core's downloaded data. */
@RunWith(RobolectricTestRunner.class)
public class CalvitiaMapApiTest {
    private CalvitiaCoreApi core;
    private MapApi mapApi;
    /**
     * Filled by the listener registered in setUp; tests clear it before each step they check.
     */
    private final List<String> changes = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.startContentServer();
        core = CalvitiaCoreApi.newInstance(RuntimeEnvironment.getApplication());
        mapApi = CalvitiaMapApi.newInstance(RuntimeEnvironment.getApplication(), core);
        AtomicBoolean downloaded = new AtomicBoolean();
        // The download runs first so property 1001 has data when tests select it. A failure is
        // rethrown from the callback as an AssertionError.
        core.properties().startDownload(1001, new PropertyDownloadManager.OnCompleteListener() {
            @Override
            public void onComplete(int propertyId) {
                downloaded.set(true);
            }

            @Override
            public void onFail(int propertyId, Exception e) {
                throw new AssertionError(e);
            }
        });
        await(downloaded::get);
        mapApi.data().addMapSelectionChangeListener(new MapSelectionChangeListener() {
            @Override
            public void onPropertySelectionChange(int oldPropertyId, int newPropertyId) {
                // An old id of -1 is what the API reports when nothing was selected before, as in
                // "property -1>1001".
                changes.add("property " + oldPropertyId + ">" + newPropertyId);
            }

            @Override
            public void onBuildingSelectionChange(int oldBuildingId, int oldPropertyId, int newBuildingId) {
                changes.add("building " + oldBuildingId + ">" + newBuildingId);
            }

            @Override
            public void onFloorSelectionChange(int oldFloorId, int oldBuildingId, int newFloorId) {
                changes.add("floor " + oldFloorId + ">" + newFloorId);
            }

            @Override
            public void onEntitySelectionChange(Entity entity) {
                changes.add("entity " + entity.getEntityId());
            }
        });
    }

    /**
     * Returns {cached, plotted, eventHeard}. answers[2] first serves as the done flag that
     * onPlotted sets, and is then overwritten with whether PROPERTY_PLOTTED was heard. For an
     * unknown id, all three stay false.
     */
    private boolean[] select(int propertyId) {
        boolean[] answers = new boolean[3];
        List<Integer> events = new ArrayList<>();
        // Each call registers its own listener and list, so events heard on an earlier call do not
        // leak into this call's check.
        mapApi.mapView().addMapEventListener(event -> events.add(event.getEventType()));
        mapApi.data().selectPropertyAndDrawIfNeeded(propertyId, new MapApi.PlotListener() {
            @Override
            public void onCached(boolean wasSuccessful) {
                answers[0] = wasSuccessful;
            }

            @Override
            public void onPlotted(boolean wasSuccessful) {
                answers[1] = wasSuccessful;
                answers[2] = true;
            }
        });
        // Waits on onPlotted only; answers[0] holds whatever onCached set by then.
        await(() -> answers[2]);
        answers[2] = events.contains(MapApi.MapEvent.PROPERTY_PLOTTED);
        return answers;
    }

    @Test
    public void aDownloadedPropertyIsPlottedWithItsEventAndAnUnknownOneIsNot() {
        // Property 999 is unknown: it is neither cached nor plotted, and no PROPERTY_PLOTTED event
        // is heard. It also adds nothing to changes, which ends up holding only 1001's three
        // entries.
        assertArrayEquals(new boolean[]{false, false, false}, select(999));
        assertArrayEquals(new boolean[]{true, true, true}, select(1001));
        assertEquals(1001, mapApi.data().getSelectedPropertyId());
        // Selecting a property also selects building 1 and floor 11, and each is reported as
        // coming from -1.
        assertEquals(List.of("property -1>1001", "building -1>1", "floor -1>11"), changes);
    }

    @Test
    public void floorsSwitchWithinTheBuildingAndAnEntitySelectsItsBuildingAndFloor() {
        select(1001);
        changes.clear();
        // Switching to floor 13 in building 1 succeeds. switchFloor(1, 21) returns false and
        // records nothing.
        assertTrue(mapApi.data().switchFloor(1, 13));
        assertFalse(mapApi.data().switchFloor(1, 21));
        assertEquals(List.of("floor 11>13"), changes);

        changes.clear();
        // Entity 213 is in building 2, so selecting it switches building and floor before the
        // entity itself is reported.
        Entity cafe = core.properties().getEntity(1001, 2, 213);
        AtomicBoolean selected = new AtomicBoolean();
        // selected::set receives the selection's boolean result.
        mapApi.data().selectEntity(cafe, selected::set);
        // Waits on the entity change, which is the last of the three, so the building and floor
        // changes are already recorded.
        await(() -> changes.contains("entity 213"));
        assertTrue(selected.get());
        assertEquals(List.of("building 1>2", "floor 13>" + cafe.getFloorId(), "entity 213"), changes);
        assertEquals(cafe.getFloorId(), mapApi.data().getSelectedLocation().getFloorId());
    }
}
