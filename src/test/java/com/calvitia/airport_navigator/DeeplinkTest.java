package com.calvitia.airport_navigator;

import static com.calvitia.testing.TestSupport.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.calvitia.map.MapApi;
import com.calvitia.map.MapSelectionChangeListener;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.testing.TestSupport;
import com.calvitia.ui.map.DeeplinkLauncherFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** J38: the app's links open MainActivity on what they name. */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkTest {

    private MainActivity open(String path) {
        TestSupport.startContentServer();
        Uri link = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.app_domain)
                + RuntimeEnvironment.getApplication().getString(R.string.deeplink_prefix) + path);
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, link, RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
    }

    @Test
    public void aSelectLinkSelectsItsPlace() {
        MainActivity activity = open("/map/select?property=1001&building=1&floor=12&entity=117");
        AtomicReference<Entity> selected = new AtomicReference<>();
        MapApi mapApi = activity.provideCalvitiaMapApi();
        mapApi.data().addMapSelectionChangeListener(new MapSelectionChangeListener() {
            @Override
            public void onPropertySelectionChange(int oldPropertyId, int newPropertyId) {
            }

            @Override
            public void onBuildingSelectionChange(int oldBuildingId, int oldPropertyId, int newBuildingId) {
            }

            @Override
            public void onFloorSelectionChange(int oldFloorId, int oldBuildingId, int newFloorId) {
            }

            @Override
            public void onEntitySelectionChange(Entity entity) {
                selected.set(entity);
            }
        });

        await(() -> selected.get() != null && activity.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof DeeplinkLauncherFragment));
        assertEquals(117, selected.get().getEntityId());
        assertEquals(12, mapApi.data().getSelectedLocation().getFloorId());
    }
}
