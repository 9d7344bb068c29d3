/*
 * Creates a fresh core API against the content server before each test. It checks property
 * listing, download with progress, and deletion. It then checks the content read back after a
 * download: floor order, entity fields, search entities, categories and routing messages. The
 * download helper blocks until onComplete. status() reads the airport's download status as a raw
 * int, expected to be 1 before download and after deletion, and 3 after download.
 */
package com.calvitia.positioning;

import static com.calvitia.testing.TestSupport.await;
import static com.calvitia.testing.TestSupport.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import com.calvitia.positioning.core.map_download.PropertyDownloadManager;
import com.calvitia.positioning.core.network.property_metadata.model.Category;
import com.calvitia.positioning.core.network.property_metadata.model.PropertyDestinationInstructions;
import com.calvitia.positioning.coreObjects.CategoriesResult;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.testing.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/** The content part of the core against the content server stand-in (started here when none answers). */
@RunWith(RobolectricTestRunner.class)
public class CalvitiaCoreApiTest {
    private static final int AIRPORT = 1001;
    private CalvitiaCoreApi core;
    /**
     * Base URL of the content server; image URLs in the downloaded content are expected to start
     * with it.
     */
    private String baseUrl;

    @Before
    public void setUp() {
        TestSupport.startContentServer();
        baseUrl = TestSupport.baseUrl();
        core = CalvitiaCoreApi.newInstance(RuntimeEnvironment.getApplication());
    }

    private void download() {
        AtomicBoolean done = new AtomicBoolean();
        core.properties().startDownload(AIRPORT, new PropertyDownloadManager.OnCompleteListener() {
            @Override
            public void onComplete(int propertyId) {
                done.set(true);
            }

            @Override
            public void onFail(int propertyId, Exception exception) {
                // fail reports the exception's text as the assertion message.
                fail(exception.toString());
            }
        });
        await(done::get);
    }

    private int status() {
        return core.properties().getDownloadStatus(AIRPORT).getStatus();
    }

    @Test
    public void thePropertyIsListedDownloadedWithRisingProgressAndDeleted() {
        // getInfos delivers a map from property id to info through a callback, and result turns
        // that callback into a return value.
        Map<Integer, PropertyInfo> infos = result(core.properties()::getInfos);
        assertEquals("Calvitia International Airport", infos.get(AIRPORT).getLongName());
        // The property is listed but not yet downloaded, so its status is 1.
        assertEquals(1, status());

        List<int[]> progress = new ArrayList<>();
        // Registers a progress listener through a startDownload call for the airport before
        // download() starts the airport's download with a completion listener.
        core.properties().startDownload(AIRPORT, (id, processed, total) -> progress.add(new int[]{processed, total}));
        download();
        assertTrue(progress.size() > 1);
        // Processed counts must strictly rise from one report to the next, and the last report
        // must have processed equal to total.
        for (int i = 1; i < progress.size(); i++) assertTrue(progress.get(i)[0] > progress.get(i - 1)[0]);
        int[] last = progress.get(progress.size() - 1);
        assertEquals(last[1], last[0]);
        assertEquals(3, status());

        // delete reports true through its callback. Afterwards the status is back to 1, and the
        // entity lookup returns null.
        assertTrue(TestSupport.<Boolean>result(done -> core.properties().delete(AIRPORT, done)));
        assertEquals(1, status());
        assertNull(core.properties().getEntity(AIRPORT, 1, 121));
    }

    @Test
    public void theDownloadedContentReadsBack() throws Exception {
        download();
        List<Integer> floors = core.buildings().getBuildingInfo(1).getOrderedFloorInfos().stream()
                .map(FloorInfo::getFloorId).collect(Collectors.toList());
        // getOrderedFloorInfos gives building 1's floors in the order 11, 12, 13.
        assertEquals(Arrays.asList(11, 12, 13), floors);

        Entity gate = core.properties().getEntity(AIRPORT, 1, 121);
        assertEquals("Gate A1", gate.getName());
        assertEquals(12, gate.getLocation().getFloorId());
        assertEquals(baseUrl + "images/gates.png", gate.getCoverImageUrls().get(0));

        Collection<SearchEntity> searchEntities = result(done -> core.properties().getSearchEntityListByPropertyId(AIRPORT, done));
        // Looked up by name key; get() throws if no search entity has that key.
        SearchEntity cafe = searchEntities.stream().filter(s -> s.getNameKey().equals("brew-and-bean")).findFirst().get();
        // One search entity spans two zones, entities 117 and 213. They are compared as a set, so
        // their order does not matter.
        assertEquals(new HashSet<>(Arrays.asList(117, 213)),
                cafe.getEntityZones().stream().map(EntityZone::getEntityId).collect(Collectors.toSet()));

        CategoriesResult categories = result(done -> core.properties().getCategories(AIRPORT, done));
        // The child categories of food keep their order.
        assertEquals(Arrays.asList("restaurants", "cafes", "bars"), categories.getChildCategories("food").stream()
                .map(Category::getCategoryId).collect(Collectors.toList()));

        // The callback hands back a Future, and get() blocks until its value is ready.
        Future<PropertyDestinationInstructions> messages = result(done ->
                core.utilities().getMetaDataRepository().loadPropertyDestinationInstructions(AIRPORT, true, done));
        assertEquals(1, messages.get().getBuildingRoutingMessages().get(0).getBuildingId());

        // The unknown property 999 gives null both from getInfo and from the callback form of
        // getEntity.
        assertNull(core.properties().getInfo(999));
        assertNull(TestSupport.<Entity>result(done -> core.properties().getEntity(new EntityZone(999, 1, 12, 121), done)));
    }
}
