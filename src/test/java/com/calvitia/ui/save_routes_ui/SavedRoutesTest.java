/*
 * Drives the app's main activity under Robolectric, after starting the test content server, to
 * check saved routes end to end: saving a previewed route under a name, listing, searching,
 * renaming and deleting routes, keeping them across a new activity, and viewing and sharing one.
 * start must run first; it empties the SavedRouteItem table so each test begins with no routes.
 * The helpers chain: route builds an itinerary, preview routes it, saveSheet opens the naming
 * sheet from the preview's bar, saveAs fills and confirms it, and openList and pick work on the
 * list's rows.
 */
package com.calvitia.ui.save_routes_ui;

import static com.calvitia.testing.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.airport_navigator.MainActivity;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.positioning.deeplink.DeeplinkData;
import com.calvitia.testing.TestSupport;
import com.calvitia.ui.R;
import com.calvitia.ui.data.local.db.savedroutes.RouteData;
import com.calvitia.ui.data.local.db.savedroutes.SavedRouteDbHelper;
import com.calvitia.ui.data.local.db.savedroutes.SavedRouteItem;
import com.calvitia.ui.map.MapFragment;
import com.calvitia.ui.map.MapViewModel;
import com.calvitia.ui.map.routing.preview.RoutePreviewBottomFragment;
import com.calvitia.ui.map.routing.preview.RoutePreviewFragment;
import com.calvitia.ui.map.selected_entity.EntityDetailFragment;
import com.calvitia.ui.models.beans.map.ItineraryItem;
import com.calvitia.ui.save_routes_ui.saved_route_list.SavedRouteListFragment;
import com.calvitia.ui.save_routes_ui.saved_route_list.SavedRouteMenuDialog;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

/** Saving the previewed route, the saved routes list and what its rows offer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedRoutesTest {
    private MainActivity activity;
    private MapFragment mapFragment;
    private MapViewModel viewModel;

    private void start() {
        TestSupport.startContentServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> activity.provideCalvitiaMapApi().data().getSelectedLocation().getFloorId() > 0);
        // Cleared after the activity is up, so routes left by an earlier test do not show in the
        // list.
        SavedRouteDbHelper.getInstance(activity).getWritableDatabase().delete("SavedRouteItem", null, null);
        mapFragment = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flMapUi);
        // Built through MapViewModel's own provider, given the application and the activity's UI
        // API.
        viewModel = new ViewModelProvider(activity, MapViewModel.createProvider(activity.getApplication(),
                activity.provideCalvitiaUiApi())).get(MapViewModel.class);
    }

    /**
     * Reads the ids as building and entity pairs in property 1001: route(1, 121, 2, 221) gives two
     * stops, entity 121 in building 1 and then entity 221 in building 2. A trailing odd id is
     * dropped by the halving.
     */
    private RouteData route(int... buildingAndEntityIds) {
        CoreApi core = activity.provideCalvitiaCoreApi();
        ItineraryItem[] items = new ItineraryItem[buildingAndEntityIds.length / 2];
        for (int i = 0; i < items.length; i++) {
            items[i] = ItineraryItem.createFromSearchEntity(SearchEntity.from(
                    core.properties().getEntity(1001, buildingAndEntityIds[2 * i], buildingAndEntityIds[2 * i + 1])));
        }
        // The itinerary is stored as Gson JSON of the items, with an empty second field.
        return new RouteData(new Gson().toJson(items), "");
    }

    private static <T extends Fragment> T shown(Fragment host, Class<T> type) {
        // Waits for a resumed child of that type, then returns the first child of that type in the
        // manager's list.
        await(() -> host.getChildFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.isResumed()));
        return type.cast(host.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** The bottom bar of the route's preview, opened as the itinerary's directions do (in place of one shown). */
    private View preview(RouteData routeData) {
        // The preview shown before, or null; the wait ends once a different preview is in place.
        Fragment before = mapFragment.getChildFragmentManager().findFragmentByTag(RoutePreviewFragment.TAG);
        // Routes the parsed stops as the itinerary's directions do, with null as the second
        // argument.
        viewModel.requestRouting(Arrays.asList(new Gson().fromJson(routeData.getItinerary(), ItineraryItem[].class)), null);
        await(() -> mapFragment.getChildFragmentManager().findFragmentByTag(RoutePreviewFragment.TAG) != before);
        return shown(mapFragment.getChildFragmentManager().findFragmentByTag(RoutePreviewFragment.TAG), RoutePreviewBottomFragment.class).requireView();
    }

    /** The preview's save button opens the sheet that names the route. */
    private View saveSheet(View previewBar) {
        TestSupport.tap(previewBar.findViewById(R.id.btnSaveRoutes));
        return shown(mapFragment, SaveRouteFragment.class).requireView();
    }

    private void saveAs(View sheet, String name, int expectedToast) {
        ((EditText) sheet.findViewById(R.id.etRouteName)).setText(name);
        sheet.findViewById(R.id.btnSaveRoute).performClick();
        // Succeeds only once the latest toast matches the given string, so it checks both the
        // outcome and that the sheet answered.
        await(() -> activity.getString(expectedToast).equals(ShadowToast.getTextOfLatestToast()));
    }

    private SavedRouteListFragment openList() {
        activity.showSavedRoutes();
        // The list replaces the map fragment in the same container, so the wait checks that
        // container's fragment type.
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.flMapUi) instanceof SavedRouteListFragment);
        return (SavedRouteListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flMapUi);
    }

    private RecyclerView rows(SavedRouteListFragment list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // lets the list lay out its rows
        return list.requireView().findViewById(R.id.routeRecyclerView);
    }

    private String name(SavedRouteListFragment list, int row) {
        // Rows exist only once laid out, so this waits until the requested row is a child of the
        // list.
        await(() -> rows(list).getChildCount() > row);
        return ((TextView) rows(list).getChildAt(row).findViewById(R.id.routeName)).getText().toString();
    }

    /** Opens a row's options menu and picks one of them. */
    private void pick(SavedRouteListFragment list, int row, int option) {
        await(() -> rows(list).getChildCount() > row);
        rows(list).getChildAt(row).findViewById(R.id.ibSaveRouteItemOptions).performClick();
        // The menu is a child dialog of the list, found by its tag once shown.
        await(() -> list.getChildFragmentManager().findFragmentByTag("SavedRouteMenuDialog") != null);
        DialogFragment menu = (DialogFragment) list.getChildFragmentManager().findFragmentByTag("SavedRouteMenuDialog");
        // The option is an id inside the menu's dialog, such as the edit, delete, share or view
        // layout.
        menu.requireDialog().findViewById(option).performClick();
    }

    @Test
    public void savedRoutesAreListedSearchedRenamedAndDeletedAndStaySo() {
        start();
        // Two stops in different buildings; the bar is kept so the save button can be checked
        // afterwards.
        View previewBar = preview(route(1, 121, 2, 221));
        saveAs(saveSheet(previewBar), "Gate run", R.string.route_saved_successfully);
        // Once the route is saved, the preview's save button turns disabled.
        await(() -> !previewBar.findViewById(R.id.btnSaveRoutes).isEnabled());
        View secondBar = preview(route(1, 101, 1, 131));
        saveSheet(secondBar);
        activity.onBackPressed(); // Back closes the Save sheet, and the preview stays
        await(() -> mapFragment.getChildFragmentManager().findFragmentById(R.id.saveRouteContainer) == null);
        assertTrue(secondBar.isShown());
        View sheet = saveSheet(secondBar); // the second preview saves its own route
        // Same name as the first route: it is refused with the error toast, and the sheet stays
        // open for another try.
        saveAs(sheet, "Gate run", R.string.error_in_saving_route_or_route_already_saved);
        saveAs(sheet, "Lounge", R.string.route_saved_successfully);
        activity.onBackPressed(); // then Back closes the preview
        await(() -> mapFragment.getChildFragmentManager().findFragmentByTag(RoutePreviewFragment.TAG) == null);

        SavedRouteListFragment list = openList();
        // Both names are listed, with Gate run first.
        assertEquals("Gate run", name(list, 0));
        assertEquals("Lounge", name(list, 1));
        SearchView search = list.requireView().findViewById(R.id.searchView);
        // Search ignores case: GATE still finds Gate run, and only it.
        search.setQuery("GATE", false);
        await(() -> rows(list).getAdapter().getItemCount() == 1);
        search.setQuery("zzz", false);
        TextView placeholder = list.requireView().findViewById(R.id.savedRouteEmptyPlaceHolder);
        await(() -> placeholder.getVisibility() == View.VISIBLE);
        // A query that matches nothing shows the no-routes placeholder text.
        assertEquals(activity.getString(R.string.no_routes_found), placeholder.getText().toString());
        search.setQuery("", false);
        // Clearing the query lists both routes again.
        await(() -> rows(list).getAdapter().getItemCount() == 2);
        // the system restores an open menu from its class and saved state (as after a rotation): it closes itself
        rows(list).getChildAt(0).findViewById(R.id.ibSaveRouteItemOptions).performClick();
        await(() -> list.getChildFragmentManager().findFragmentByTag("SavedRouteMenuDialog") != null);
        DialogFragment menu = (DialogFragment) list.getChildFragmentManager().findFragmentByTag("SavedRouteMenuDialog");
        assertFalse(TestSupport.restoredDialog(list.getChildFragmentManager(), menu).isAdded());

        // Edit opens the naming sheet as a child of the list, found by its tag.
        pick(list, 0, R.id.editRouteLayout);
        await(() -> list.getChildFragmentManager().findFragmentByTag("SaveRouteBottomSheetFragment") != null);
        View renameSheet = list.getChildFragmentManager().findFragmentByTag("SaveRouteBottomSheetFragment").requireView();
        ((EditText) renameSheet.findViewById(R.id.etRouteName)).setText("To the gates");
        renameSheet.findViewById(R.id.btnSaveRoute).performClick();
        await(() -> "To the gates".equals(name(list, 0)));
        // Deletes the second row, Lounge, through the delete button of a confirm dialog.
        pick(list, 1, R.id.deleteRouteLayout);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.deleteButton) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteButton).performClick();
        await(() -> rows(list).getAdapter().getItemCount() == 1);

        activity.finish();
        // A fresh activity reads the same database, so the rename and the delete are kept.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> activity.provideCalvitiaMapApi().data().getSelectedPropertyId() == 1001);
        SavedRouteListFragment again = openList();
        assertEquals("To the gates", name(again, 0));
        await(() -> rows(again).getAdapter().getItemCount() == 1);

        // a route stored with an empty itinerary is listed, and viewing it leaves the list shown
        SavedRouteDbHelper.getInstance(activity).insertSavedRoute(new SavedRouteItem(0, "Draft", "", 1001, 0L));
        again.onRouteNameUpdated();
        assertEquals("Draft", name(again, 1));
        pick(again, 1, R.id.viewRouteLayout);
        shadowOf(Looper.getMainLooper()).idle();
        // Viewing a route with no stops leaves the list in place instead of opening the map.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flMapUi) == again);
    }

    @Test
    public void aRouteSavedFromAPlacesSheetIsViewedOnTheMapAndSharedAsALinkToItsDestinations() {
        start();
        ((CalvitiaCoreApi) activity.provideCalvitiaCoreApi()).assistedPositioning().setAssistPosSelectedNearbyEntity(new EntityZone(1001, 1, 11, 101));
        // Selects entity 221 in building 2, whose place sheet offers Navigate; the nearby entity
        // set just before gives the route a start.
        activity.provideCalvitiaMapApi().data().selectEntity(activity.provideCalvitiaCoreApi().properties().getEntity(1001, 2, 221), null);
        View placeSheet = shown(mapFragment, EntityDetailFragment.class).requireView();
        // Waits until the place's name shows before tapping Navigate.
        await(() -> ((TextView) placeSheet.findViewById(R.id.selectedEntityName)).getText().length() > 0);
        TestSupport.tap(placeSheet.findViewById(R.id.btnNavigate));
        saveAs(saveSheet(shown(shown(mapFragment, RoutePreviewFragment.class), RoutePreviewBottomFragment.class).requireView()),
                "Gate run", R.string.route_saved_successfully);
        SavedRouteListFragment list = openList();

        pick(list, 0, R.id.shareRouteLayout);
        // Share starts a chooser whose wrapped intent carries the link as text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link names only the destination, entity 221 in building 2, and not the start.
        assertEquals(Arrays.asList(new DeeplinkData.Destination(1001, 2, 221)), new DeeplinkData(Uri.parse(link)).getDestinations());

        // The preview still on the map from the save, kept so the wait can tell when viewing has
        // replaced it.
        RoutePreviewFragment savedFrom = shown(mapFragment, RoutePreviewFragment.class);
        pick(list, 0, R.id.viewRouteLayout);
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.flMapUi) instanceof MapFragment
                && shown(mapFragment, RoutePreviewFragment.class) != savedFrom);
        View previewBar = shown(shown(mapFragment, RoutePreviewFragment.class), RoutePreviewBottomFragment.class).requireView();
        // the stored route's preview, in place of another, shows it saved
        await(() -> activity.getString(R.string.saved).equals(((TextView) previewBar.findViewById(R.id.btnSaveRoutes)).getText().toString()));
        // The viewed route starts from My location and ends at the saved destination.
        assertEquals(Arrays.asList("My location", "Gate B1"), activity.provideCalvitiaUiApi().itinerary().getItinerary().stream()
                .map(ItineraryItem::getName).collect(Collectors.toList()));
        TestSupport.tap(previewBar.findViewById(R.id.btnShareRoute));
        // peek waits without consuming, so the intent is still there for the next line to read.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Sharing from the preview gives the same link as sharing from the list.
        assertEquals(link, ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT));
    }
}
