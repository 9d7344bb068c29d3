/*
 * Robolectric tests drive MainActivity's map screen: the floor selector and floor list, the map
 * options popup, the position popup, and the question shown when reported positions move to
 * another floor. Each test calls start(), which starts the content server, waits until a floor is
 * selected and the map fragment exists, and then registers a listener that records each newly
 * selected floor in shownFloors. Tests tap views, wait with TestSupport.await and idle the main
 * looper so posted work runs. They then assert on MapApi state or on MapFragment's child
 * fragments.
 */
package com.calvitia.ui.map;

import static com.calvitia.testing.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.airport_navigator.MainActivity;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.map.MapApi;
import com.calvitia.map.MapSelectionChangeListener;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.testing.TestSupport;
import com.calvitia.ui.R;
import com.calvitia.ui.views.widgets.TimerButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** From the map screen: floors, map options, setting my position. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapControlsTest {

    /**
     * Floor ids from each onFloorSelectionChange after start() registers its listener, in arrival
     * order with duplicates kept; JUnit makes a new test instance per test, so the list starts
     * empty each time.
     */
    private final List<Integer> shownFloors = new ArrayList<>();

    private ActivityController<MainActivity> start() {
        TestSupport.startContentServer();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MapApi mapApi = controller.get().provideCalvitiaMapApi();
        // The listener is added only after this wait, so tests check only for floors they switch
        // to themselves (13, 11), not for the first selection.
        await(() -> mapApi.data().getSelectedLocation().getFloorId() > 0 && mapFragment(controller.get()) != null);
        mapApi.data().addMapSelectionChangeListener(new MapSelectionChangeListener() {
            public void onPropertySelectionChange(int oldPropertyId, int newPropertyId) {
            }

            public void onBuildingSelectionChange(int oldBuildingId, int oldPropertyId, int newBuildingId) {
            }

            // Only floor changes are recorded; the other callbacks are left empty.
            public void onFloorSelectionChange(int oldFloorId, int oldBuildingId, int newFloorId) {
                shownFloors.add(newFloorId);
            }

            public void onEntitySelectionChange(Entity entity) {
            }
        });
        return controller;
    }

    private static MapFragment mapFragment(MainActivity activity) {
        return (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flMapUi);
    }

    /**
     * Reads the title of every adapter position through its view holder;
     * findViewHolderForAdapterPosition gives null for rows not laid out, so every row must be on
     * screen first or this throws.
     */
    private static List<String> rowTexts(RecyclerView list, int titleId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(titleId)).getText().toString());
        }
        return texts;
    }

    private static PopupWindow popupOf(View button) {
        TestSupport.tap(button);
        // Returns whichever popup Robolectric saw last, so the tap must be the thing that opens
        // it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void floorSelectorAndFloorListShowTheBuildingsFloorsInOrderAndSwitchTheFloor() {
        MainActivity activity = start().get();
        RecyclerView selector = activity.findViewById(R.id.floor_selector_recycler);
        // The building has three floors; rows are read only once the adapter holds all three.
        await(() -> selector.getAdapter() != null && selector.getAdapter().getItemCount() == 3);
        activity.findViewById(R.id.floor_selector_selected).performClick();
        // Moving the looper clock one second lets delayed work from the click run, so the rows
        // exist before rowTexts reads them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("G", "1", "2"), rowTexts(selector, R.id.selectorItemTitle));

        // Row 2, labelled "2", is expected to select floor 13, which the listener records.
        selector.findViewHolderForAdapterPosition(2).itemView.performClick();
        await(() -> shownFloors.contains(13));

        activity.findViewById(R.id.btnFloorList).performClick();
        MapFragment mapFragment = mapFragment(activity);
        // The floor list is a child of MapFragment, found by its tag rather than by id.
        await(() -> mapFragment.getChildFragmentManager().findFragmentByTag(FloorChooserDialog.TAG) != null);
        Fragment dialog = mapFragment.getChildFragmentManager().findFragmentByTag(FloorChooserDialog.TAG);
        RecyclerView list = dialog.requireView().findViewById(R.id.rvFloorList);
        shadowOf(Looper.getMainLooper()).idle();
        // The list shows long names; row 0, "Arrivals", maps to floor 11 below.
        assertEquals(List.of("Arrivals", "Departures", "Lounges"), rowTexts(list, R.id.selectorItemTitle));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Both must hold: picking a floor selects it and also closes the list.
        await(() -> shownFloors.contains(11) && !dialog.isAdded());
        assertEquals(11, activity.provideCalvitiaMapApi().data().getSelectedLocation().getFloorId());

        // The system restores the shown floor list from its class and saved state (as after a rotation): it closes itself.
        FragmentManager fm = mapFragment.getChildFragmentManager();
        activity.findViewById(R.id.btnFloorList).performClick();
        await(() -> fm.findFragmentByTag(FloorChooserDialog.TAG) != null);
        FloorChooserDialog shown = (FloorChooserDialog) fm.findFragmentByTag(FloorChooserDialog.TAG);
        // TestSupport.restoredDialog makes the dialog again from the shown one's saved state; the
        // recreated instance must not stay added.
        assertFalse(TestSupport.restoredDialog(fm, shown).isAdded());
    }

    @Test
    public void themesPopupSetsStyleAndPerspectiveAndTheyAreKeptOnTheNextStart() {
        ActivityController<MainActivity> first = start();
        View popup = popupOf(first.get().findViewById(R.id.ibMapOptions)).getContentView();
        popup.findViewById(R.id.radioMapTypeDark).performClick();
        popup.findViewById(R.id.toggle3d).performClick();
        MapApi.Config config = first.get().provideCalvitiaMapApi().mapView().config();
        // Dark style gives 2 and the 3D toggle gives perspective 30.
        assertEquals(2, config.getMapStyle());
        assertEquals(30, config.getMapPerspective());

        first.pause().stop().destroy();
        // A new process starts the map from its defaults.
        config.setMapStyle(0);
        config.setMapPerspective(20);
        start();
        assertEquals(2, config.getMapStyle());
        assertEquals(30, config.getMapPerspective());
    }

    @Test
    public void myLocationWithoutPositionSaysUnavailableAndAPositionChosenOnTheMapIsReported() {
        MainActivity activity = start().get();
        MapFragment mapFragment = mapFragment(activity);
        View position = activity.findViewById(R.id.assistedPositioningBtn);
        ((ViewGroup) popupOf(position).getContentView()).getChildAt(0).performClick();
        // With no position known, popup item 0 opens the unavailable dialog, tagged with the
        // dialog's simple class name.
        await(() -> mapFragment.getChildFragmentManager().findFragmentByTag(MapPositioningUnavailableDialog.class.getSimpleName()) != null);

        MapApi mapApi = activity.provideCalvitiaMapApi();
        // Floor 12 of building 1 is shown before entity 117 on it is selected, so its detail sheet
        // opens.
        mapApi.data().switchFloor(1, 12);
        // A place's sheet is open: the chooser takes its place.
        mapApi.data().selectEntity(mapApi.getCoreApi().properties().getEntity(1001, 1, 117), null);
        await(() -> mapFragment.getChildFragmentManager().findFragmentById(R.id.detailSheet) != null);
        // Saved so that a later check can tell whether any new dialog, such as instructions, was
        // shown.
        Dialog shownBefore = ShadowDialog.getLatestDialog();
        ((ViewGroup) popupOf(position).getContentView()).getChildAt(1).performClick();
        await(() -> mapFragment.getChildFragmentManager().findFragmentByTag(ChooseUserPositionFragment.TAG) != null);
        // The camera focus is read before Set location is tapped; the reported position must match
        // it to 1e-6.
        MercatorZone focus = mapApi.mapView().camera().getMapFocusZone();
        TestSupport.tap(mapFragment.getChildFragmentManager().findFragmentByTag(ChooseUserPositionFragment.TAG)
                .requireView().findViewById(R.id.btnSetLocation));
        // The map screen makes the chooser without the instructions first.
        assertSame(shownBefore, ShadowDialog.getLatestDialog());

        // The position is reported asynchronously, so the test waits for it.
        await(() -> mapApi.getCoreApi().locations().getLastKnownPosition() != null);
        Position reported = mapApi.getCoreApi().locations().getLastKnownPosition();
        assertEquals(12, reported.getFloorId());
        assertEquals(focus.getX(), reported.getX(), 1e-6);
        assertEquals(focus.getY(), reported.getY(), 1e-6);
        // Setting the position removes the chooser.
        assertTrue(mapFragment.getChildFragmentManager().findFragmentByTag(ChooseUserPositionFragment.TAG) == null);
    }

    /** The positioning core reports the user at the place; the main looper then runs what that posted. */
    private static void reportAt(MainActivity activity, int buildingId, int floorId, int entityId) {
        CoreApi core = activity.provideCalvitiaCoreApi();
        // Taken before the report; the wait below compares by reference, so any new Position
        // object counts, even one at the same place.
        Position before = core.locations().getLastKnownPosition();
        ((CalvitiaCoreApi) core).assistedPositioning().setAssistPosSelectedNearbyEntity(new EntityZone(1001, buildingId, floorId, entityId));
        await(() -> core.locations().getLastKnownPosition() != before);
        // Runs the UI work the report posted, such as showing the floor question, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View question(MapFragment mapFragment) {
        Fragment question = mapFragment.getChildFragmentManager().findFragmentByTag(TimerConfirmationFragment.TAG);
        // Null when no question fragment is shown or it has no view yet.
        return question == null ? null : question.getView();
    }

    @Test
    public void aPositionOnAnotherFloorAsksToShowItYesAndTheTimeoutSwitchNoKeepsTheFloorUntilThePositionChangesFloor() {
        MainActivity activity = start().get();
        MapFragment mapFragment = mapFragment(activity);
        MapApi mapApi = activity.provideCalvitiaMapApi();
        // The first report puts the user on floor 11. The second, on floor 12 of building 1,
        // raises the question naming "Departures" in "Terminal 1".
        reportAt(activity, 1, 11, 101);
        reportAt(activity, 1, 12, 111);
        assertEquals(activity.getString(R.string.change_floor_question, "Departures", "Terminal 1"),
                ((TextView) question(mapFragment).findViewById(R.id.tvChangeFloorQuestion)).getText().toString());
        // Tapping the question's container accepts it, and the map moves to floor 12.
        question(mapFragment).findViewById(R.id.container).performClick();
        await(() -> question(mapFragment) == null);
        assertEquals(12, mapApi.data().getSelectedLocation().getFloorId());

        // A report on building 2, floor 22, asks again; No declines.
        reportAt(activity, 2, 22, 211);
        question(mapFragment).findViewById(R.id.btNegativeButton).performClick();
        await(() -> question(mapFragment) == null);
        // Another place on the same declined floor 22 raises no question, and the map stays on
        // floor 12.
        reportAt(activity, 2, 22, 212);
        assertNull(question(mapFragment));
        assertEquals(12, mapApi.data().getSelectedLocation().getFloorId());

        // Moving back to floor 12 and then to 22 again clears the earlier No, so the question
        // returns.
        reportAt(activity, 1, 12, 111);
        reportAt(activity, 2, 22, 211);
        // Six seconds of looper time let the question's countdown run out; the timeout acts as
        // Yes, switching to floor 22 of building 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(question(mapFragment));
        assertEquals(22, mapApi.data().getSelectedLocation().getFloorId());
        assertEquals(2, mapApi.data().getSelectedLocation().getBuildingId());

        // A question given a timeout counts down for that long.
        TimerConfirmationFragment timed = TimerConfirmationFragment.newInstance("?", "Yes", "No");
        // The 2000 ms given here must reach the positive TimerButton unchanged.
        timed.setTimeout(2000);
        timed.showNow(mapFragment.getChildFragmentManager(), null);
        assertEquals(2000, ((TimerButton) timed.requireView().findViewById(R.id.btPositiveButton)).getTimeout());
    }
}
