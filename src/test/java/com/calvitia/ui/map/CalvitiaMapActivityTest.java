/*
 * Starts CalvitiaMapActivity with CustomParams sent as JSON and property list selection enabled,
 * against the content server from TestSupport, then drives the one-row property list: a download
 * showing percentage progress, a delete confirmed in a dialog, a second download by tapping the
 * row, and opening the property by tapping it again. A second activity started with the property
 * id then selects it on the map without showing the list. The list field is filled inside the
 * first wait and read by the row and state helpers.
 */
package com.calvitia.ui.map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.positioning.core.models.internal.DownloadStatus;
import com.calvitia.testing.TestSupport;
import com.calvitia.ui.CustomParams;
import com.calvitia.ui.R;
import com.calvitia.ui.fragments.property_list.SimplePropertyListFragment;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** An embedder's start with custom params as JSON; the property list they turn on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalvitiaMapActivityTest {
    /**
     * Assigned inside the first wait and read by row and state, which both assume the list already
     * has a first child.
     */
    private RecyclerView list;

    @Test
    public void jsonParamsTurnOnThePropertyListWhichDownloadsDeletesAndOpensAProperty() {
        TestSupport.startContentServer();
        CustomParams params = CustomParams.newBuilder(null).setEnablePropertyListSelection(true).build();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalvitiaMapActivity.class)
                .putExtra(CalvitiaMapActivity.SET_CUSTOM_PARAMS_JSON, new Gson().toJson(params));
        CalvitiaMapActivity activity = Robolectric.buildActivity(CalvitiaMapActivity.class, intent).setup().get();
        Fragment mapFragment = activity.getSupportFragmentManager().findFragmentById(R.id.flMapUi);

        // The list fragment is found by tag in the map fragment's child manager; list stays null
        // until that fragment has a view, and the wait ends only once exactly one row is laid out.
        awaitFrames(() -> {
            Fragment shown = mapFragment.getChildFragmentManager().findFragmentByTag(SimplePropertyListFragment.TAG);
            list = shown == null ? null : shown.requireView().findViewById(R.id.rv_property_data_list);
            return list != null && list.getChildCount() == 1;
        });
        assertEquals("Calvitia International Airport", ((TextView) row(R.id.tv_data_name)).getText().toString());
        // Before any download, the size label equals the "available" string.
        assertEquals(activity.getString(R.string.property_data_before_size_available), state());

        List<String> progress = new ArrayList<>();
        // The first tap on the action icon starts the download.
        TestSupport.tap(row(R.id.iv_data_action));
        awaitFrames(() -> {
            // Each label ending in "%" seen during the wait is kept, so the assertion below
            // requires at least one progress reading before the "complete" label.
            if (state().endsWith("%")) progress.add(state());
            return state().equals(activity.getString(R.string.property_data_before_size_complete));
        });
        assertFalse(progress.isEmpty());

        // With the property downloaded, the same icon now opens a confirmation dialog whose
        // positive button deletes the data.
        TestSupport.tap(row(R.id.iv_data_action));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_popup_positive).performClick();
        awaitFrames(() -> state().equals(activity.getString(R.string.property_data_before_size_available)));
        // The core API confirms property 1001 is no longer downloaded, not just the label.
        assertEquals(DownloadStatus.NOT_DOWNLOADED, activity.provideCalvitiaCoreApi().properties().getDownloadStatus(1001).getStatus());

        // A tap on the row itself, not the icon, downloads again; the wait ends when the label
        // reads "complete".
        TestSupport.tap(row(R.id.ll_item_property_data));
        awaitFrames(() -> state().equals(activity.getString(R.string.property_data_before_size_complete)));
        // A second row tap on the downloaded property selects 1001 on the map and removes the list
        // fragment.
        TestSupport.tap(row(R.id.ll_item_property_data));
        awaitFrames(() -> activity.provideCalvitiaMapApi().data().getSelectedPropertyId() == 1001
                && mapFragment.getChildFragmentManager().findFragmentByTag(SimplePropertyListFragment.TAG) == null);

        // Started for the downloaded property by its id, the map shows it without the list.
        activity.provideCalvitiaMapApi().data().removePropertyFromMap(1001);
        // Runs the main-looper work queued by the removal before the second activity starts.
        shadowOf(getMainLooper()).idle();
        // The copied intent keeps the JSON params with list selection enabled and adds
        // SET_PROPERTY_ID, so the list is skipped even though it is turned on.
        CalvitiaMapActivity byId = Robolectric.buildActivity(CalvitiaMapActivity.class,
                new Intent(intent).putExtra(CalvitiaMapActivity.SET_PROPERTY_ID, 1001)).setup().get();
        awaitFrames(() -> byId.provideCalvitiaMapApi().data().getSelectedPropertyId() == 1001);
        assertNull(byId.getSupportFragmentManager().findFragmentById(R.id.flMapUi)
                .getChildFragmentManager().findFragmentByTag(SimplePropertyListFragment.TAG));
    }

    /**
     * Every helper reads the first and only row of the list.
     */
    private View row(int id) {
        return list.getChildAt(0).findViewById(id);
    }

    private String state() {
        return ((TextView) row(R.id.tv_data_size)).getText().toString();
    }

    /** Waits with the main looper's clock running, for the list's delayed refreshes and layout. */
    private static void awaitFrames(BooleanSupplier done) {
        TestSupport.await(() -> {
            // idleFor advances the paused looper's clock by 50 ms on each poll, so tasks posted
            // with a delay become due and run; a plain idle runs only tasks that are already due.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }
}
