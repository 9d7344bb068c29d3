/*
 * Starts MainActivity under Robolectric and checks both startup outcomes. With the content server
 * up, property 1001 gets selected, the progress bar hides, and a map fragment with a floor is
 * shown. With the server stopped, the init error text appears instead. The first test also builds
 * extra MapViewModel instances on the running activity. With real sleeps and then a single idle of
 * the main looper, it checks how setupPropertyList handles answers that were held back.
 */
package com.calvitia.airport_navigator;

import static android.os.Looper.getMainLooper;
import static com.calvitia.testing.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.calvitia.map.MapApi;
import com.calvitia.testing.TestSupport;
import com.calvitia.ui.map.MapFragment;
import com.calvitia.ui.map.MapViewModel;
import com.calvitia.ui.map.PropertyListInitResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The app starts on the map screen with the airport shown, or says why it can't. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheMapScreenWithTheAirportSelectedAndAFloorShown() throws InterruptedException {
        TestSupport.startContentServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MapApi mapApi = activity.provideCalvitiaMapApi();
        View spinner = activity.findViewById(com.calvitia.ui.R.id.progressBar);

        // Waits for both conditions together, because the assertions below need startup finished
        // and either condition alone can hold mid-startup.
        await(() -> mapApi.data().getSelectedPropertyId() == 1001 && spinner.getVisibility() != View.VISIBLE);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(com.calvitia.ui.R.id.flMapUi) instanceof MapFragment);
        assertTrue(mapApi.data().getSelectedLocation().getFloorId() > 0);

        // While the main thread is busy, the list's answers of several polls wait: the property is set up once.
        List<Integer> plotted = new ArrayList<>();
        // Records map events only from this point, so events from the activity's own startup are
        // not counted.
        mapApi.mapView().addMapEventListener(event -> plotted.add(event.getEventType()));
        // A second view model over the same UI API. Its setup runs while the main looper is not
        // being idled.
        MapViewModel slow = new MapViewModel(activity.getApplication(), activity.provideCalvitiaUiApi());
        slow.setupPropertyList();
        // The real sleep lets several polls go by while Robolectric's main looper holds their
        // answers. idle() then runs all of them at once, and only one PROPERTY_PLOTTED may result.
        Thread.sleep(2500);
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(MapApi.MapEvent.PROPERTY_PLOTTED), plotted);
        // Cleared by hand, because no ViewModelStore owns this instance.
        slow.onCleared();

        // No answer handled in twenty polls: the setup fails, and answers coming later change nothing.
        plotted.clear();
        MapViewModel late = new MapViewModel(activity.getApplication(), activity.provideCalvitiaUiApi());
        late.setupPropertyList();
        // 21.5 seconds outlasts the twenty polls, so the setup has already given up before the
        // main looper runs any answer.
        Thread.sleep(21500);
        shadowOf(getMainLooper()).idle();
        // getValue() is read straight after idle, so the ERROR result must already have been set
        // by then.
        assertEquals(PropertyListInitResult.ResultType.ERROR, late.getPropertyListInitResult().getValue().getResultType());
        assertTrue(plotted.isEmpty());
        late.onCleared();
    }

    @Test
    public void showsTheErrorTextWhenTheContentServerIsDown() throws Exception {
        // The server is stopped before the activity is built, so startup finds no content.
        TestSupport.stopContentServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        await(() -> {
            TextView error = activity.findViewById(com.calvitia.ui.R.id.tvInitError);
            return error != null && error.getVisibility() == View.VISIBLE;
        });
        TextView error = activity.findViewById(com.calvitia.ui.R.id.tvInitError);
        // The text is compared with the resource string rather than a literal, so the check holds
        // in any locale.
        assertEquals(activity.getString(com.calvitia.ui.R.string.err_calvitia_init), error.getText().toString());
    }
}
