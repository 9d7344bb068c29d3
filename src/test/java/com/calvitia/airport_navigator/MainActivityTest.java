package com.calvitia.airport_navigator;

import static com.calvitia.testing.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.calvitia.map.MapApi;
import com.calvitia.testing.TestSupport;
import com.calvitia.ui.map.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: the app starts on the map screen with the airport shown, or says why it can't. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheMapScreenWithTheAirportSelectedAndAFloorShown() {
        TestSupport.startContentServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MapApi mapApi = activity.provideCalvitiaMapApi();
        View spinner = activity.findViewById(com.calvitia.ui.R.id.progressBar);

        await(() -> mapApi.data().getSelectedPropertyId() == 1001 && spinner.getVisibility() != View.VISIBLE);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(com.calvitia.ui.R.id.flMapUi) instanceof MapFragment);
        assertTrue(mapApi.data().getSelectedLocation().getFloorId() > 0);
    }

    @Test
    public void showsTheErrorTextWhenTheContentServerIsDown() throws Exception {
        TestSupport.stopContentServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        await(() -> {
            TextView error = activity.findViewById(com.calvitia.ui.R.id.tvInitError);
            return error != null && error.getVisibility() == View.VISIBLE;
        });
        TextView error = activity.findViewById(com.calvitia.ui.R.id.tvInitError);
        assertEquals(activity.getString(com.calvitia.ui.R.string.err_calvitia_init), error.getText().toString());
    }
}
