/*
 * Builds a CalvitiaPositioning with a WebApiClient and drives its callback methods directly. It
 * covers position changes, phone headings, and nearby-property sets. The tests check which of
 * those calls reach the registered listeners and in what order. They also check what a listener
 * receives at once when it registers.
 */
package com.calvitia.positioning.cppObjects.modules.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvitia.corepositioning.cppObjects.swig.IntHashSet;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.positioning.core.network.WebApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CalvitiaPositioningTest {
    /**
     * A new instance for each test, because JUnit creates a fresh test object for every test
     * method.
     */
    private final CalvitiaPositioning positioning = new CalvitiaPositioning(RuntimeEnvironment.getApplication(),
            new WebApiClient(RuntimeEnvironment.getApplication()));

    /**
     * Polls up to 200 times, 10 ms apart (about two seconds), then waits 50 ms more before
     * requiring the exact size. Any delivery that should have been filtered out would show up as a
     * larger size.
     */
    private static void waitFor(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 200 && list.size() < size; i++) Thread.sleep(10);
        Thread.sleep(50);
        assertEquals(size, list.size());
    }

    @Test
    public void positionsReachListenersAndALateListenerGetsTheLastOneAtOnce() throws Exception {
        List<Position> received = new CopyOnWriteArrayList<>();
        List<Boolean> visibility = new CopyOnWriteArrayList<>();
        positioning.addPositionChangeListener(received::add);
        positioning.addPositionVisibilityChange(visibility::add);

        // Two positions; the second one has floor id 3 and x 110, which the assertions read back.
        positioning.onPositionChange(new Position(5, 1, 2, 100, 200, 0));
        positioning.onPositionChange(new Position(5, 1, 3, 110, 210, 0));
        waitFor(received, 2);
        assertEquals(3, received.get(1).getFloorId());
        // Visibility is reported once, as true, for the two positions, not once per position.
        assertEquals(Arrays.asList(true), visibility);

        List<Position> late = new CopyOnWriteArrayList<>();
        positioning.addPositionChangeListener(late::add);
        // The late listener receives the last position during registration itself, since no wait
        // comes before this check.
        assertEquals(1, late.size());
        assertEquals(110, late.get(0).getX(), 0);
    }

    @Test
    public void headingsAreReportedFirstAlwaysThenOnlyOnConsiderableChange() throws Exception {
        List<Float> headings = new CopyOnWriteArrayList<>();
        positioning.addPhoneHeadingChangeListener(headings::add);

        // Trace: 359.5 is first, so it is reported. 0.2 and 359.9 are dropped. 2.0 is 2.5 degrees
        // from 359.5 across north and is reported. 2.5 is half a degree from 2.0 and is dropped.
        // 90 is reported.
        for (float heading : new float[]{359.5f, 0.2f, 359.9f, 2.0f, 2.5f, 90f}) {
            positioning.onPhoneHeadingChange(heading);
        }
        // 0.2 and 359.9 are within a degree of 359.5 across north; 2.5 within a degree of 2.0.
        waitFor(headings, 3);
        assertEquals(Arrays.asList(359.5f, 2.0f, 90f), headings);
    }

    @Test
    public void nearbyPropertyChangesReachListeners() throws Exception {
        // Each callback's set is stored as it is received.
        List<HashSet<Integer>> added = new CopyOnWriteArrayList<>();
        List<HashSet<Integer>> removed = new CopyOnWriteArrayList<>();
        positioning.addNearbyPropertyChangeListener(new com.calvitia.positioning.CoreApi.Location.NearbyPropertiesChangedListener() {
            @Override
            public void onAdded(HashSet<Integer> ids) {
                added.add(ids);
            }

            @Override
            public void onRemoved(HashSet<Integer> ids) {
                removed.add(ids);
            }
        });
        // IntHashSet is the set type the module takes. 7 and 9 are added together, then 7 alone is
        // removed.
        IntHashSet in = new IntHashSet();
        in.add(7);
        in.add(9);
        positioning.addNearbyProperties(in);
        IntHashSet out = new IntHashSet();
        out.add(7);
        positioning.removeNearbyProperties(out);

        // Waits on the removal, which is the last change made.
        waitFor(removed, 1);
        // The first call is the (empty) current set given on registration: a copy, which the
        // later changes leave alone.
        assertEquals(Arrays.asList(new HashSet<>(), new HashSet<>(Arrays.asList(7, 9))), added);
        assertEquals(new HashSet<>(Arrays.asList(7)), removed.get(0));
        // Afterwards the module's own set holds only 9.
        assertTrue(positioning.getNearbyProperties().contains(9));
        assertEquals(1, positioning.getNearbyProperties().size());
    }
}
