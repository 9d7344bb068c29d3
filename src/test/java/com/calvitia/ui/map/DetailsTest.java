/*
 * Starts MainActivity against the content server and works through the fragments that open in the
 * map fragment's detailSheet container: the entity sheet with its favourite kept across a restore
 * and a restart, the POI screen reached by a long press with its rows, promotions, location
 * chooser and route request, the overlay detail, building info and the property info floor label.
 * startApp fills the shared controller, coreApi and mapFragment fields, and awaitDetail polls the
 * child fragment manager until a fragment of the wanted type has a view. Several tests mimic the
 * system's restore by instantiating a fragment from its class and saved state and checking what it
 * shows or whether it closes itself.
 */
package com.calvitia.ui.map;

import static com.calvitia.testing.TestSupport.await;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.airport_navigator.MainActivity;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.RouteErrorType;
import com.calvitia.map.map_overlay.MapOverlayItem;
import com.calvitia.map.position.UpdateMapEvent;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.models.marketing.Feed;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.Hours;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.testing.TestSupport;
import com.calvitia.ui.CalvitiaMapUiApi;
import com.calvitia.ui.R;
import com.calvitia.ui.domain.PoiEntity;
import com.calvitia.ui.map.dialog.MapBuildingInfoFragment;
import com.calvitia.ui.map.selected_entity.EntityDetailFragment;
import com.calvitia.ui.map.selected_mapoverlay.MapOverlayDetailFragment;
import com.calvitia.ui.utils.ui.CommonDateUtils;
import com.calvitia.ui.views.presentation.POIViewModel;
import com.calvitia.ui.views.presentation.PointOfInterestFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Consumer;

/** The detail screens opened from the map screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsTest {
    /**
     * Set by startApp, which every test calls first; the favourite test calls it twice and
     * replaces all three fields after destroying the first activity.
     */
    private ActivityController<MainActivity> controller;
    private MapFragment mapFragment;
    private CoreApi coreApi;

    private void startApp() {
        TestSupport.startContentServer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        coreApi = activity.provideCalvitiaCoreApi();
        // The tests treat a selected location with a floor id above zero as the map being ready
        // before the map fragment is read.
        await(() -> activity.provideCalvitiaMapApi().data().getSelectedLocation().getFloorId() > 0);
        mapFragment = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flMapUi);
    }

    private <T extends Fragment> T awaitDetail(Class<T> type) {
        // Both the type and a non-null view are required, since requireView throws until the
        // fragment has created its view; the container is looked up again each time, so a replaced
        // fragment is seen.
        await(() -> type.isInstance(mapFragment.getChildFragmentManager().findFragmentById(R.id.detailSheet))
                && mapFragment.getChildFragmentManager().findFragmentById(R.id.detailSheet).getView() != null);
        return type.cast(mapFragment.getChildFragmentManager().findFragmentById(R.id.detailSheet));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Walks the tree depth-first and joins each TextView's text with a trailing newline, so two
     * adjacent views "A" and "B" give "A\nB\n"; Buttons and CheckBoxes count as TextViews, and any
     * other non-group view adds nothing.
     */
    private static String allText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(allText(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** Opening time of the entity's first shift of today at the airport. */
    private static String todaysOpening(Entity entity) {
        // The day of the week is taken in the airport's time zone rather than the JVM's default,
        // so it matches the airport's schedule.
        int today = Calendar.getInstance(TimeZone.getTimeZone("Europe/Amsterdam")).get(Calendar.DAY_OF_WEEK);
        // findFirst().get() throws NoSuchElementException if the entity has no shift for today,
        // failing the test.
        Hours shift = entity.getHoursList().stream().filter(h -> h.getDayOfWeek() == today).findFirst().get();
        return CommonDateUtils.getTimeOfDay(shift.getOpenTime());
    }

    @Test
    public void selectingAnEntityOpensItsSheetAndItsFavouriteIsKeptAcrossARestart() {
        startApp();
        Entity entity = coreApi.properties().getEntity(1001, 1, 117);
        controller.get().provideCalvitiaMapApi().data().selectEntity(entity, null);
        View sheet = awaitDetail(EntityDetailFragment.class).requireView();
        // Waits for the name and a non-empty telephone before the assertions read the sheet.
        await(() -> text(sheet, R.id.selectedEntityName).equals(entity.getLongName()) && text(sheet, R.id.telephone).length() > 0);

        assertEquals("Terminal 1, Departures", text(sheet, R.id.tvBuildingName));
        assertTrue(text(sheet, R.id.openCloseStatus).contains(todaysOpening(entity)));
        // The background list of this entity holds exactly two items.
        assertEquals(2, ((RecyclerView) sheet.findViewById(R.id.rvEntityBackground)).getAdapter().getItemCount());
        assertEquals(entity.getPhone(), text(sheet, R.id.telephone));

        sheet.findViewById(R.id.cbFavorite).performClick();
        // A separate repository on the same database helper singleton is polled until the
        // checkbox's write has reached the database.
        await(() -> new com.calvitia.ui.data.local.db.SavedEntitiesRepository(coreApi,
                com.calvitia.ui.data.local.db.SavedEntitiesDbHelper.getInstance(controller.get())).getFavoriteEntity(entity) != null);
        // the system restores the sheet from its class and saved state (as after a rotation): it shows the place again
        FragmentManager fm = mapFragment.getChildFragmentManager();
        // Only the saved state is carried over, with no arguments, so the new sheet has to rebuild
        // the entity from that state alone; commitNow adds it at once.
        Fragment restored = fm.getFragmentFactory().instantiate(controller.get().getClassLoader(), EntityDetailFragment.class.getName());
        restored.setInitialSavedState(fm.saveFragmentInstanceState(fm.findFragmentById(R.id.detailSheet)));
        fm.beginTransaction().replace(R.id.detailSheet, restored).commitNow();
        await(() -> text(restored.requireView(), R.id.selectedEntityName).equals(entity.getLongName()));
        // The activity is fully torn down, so after the next startApp the favourite can only come
        // from the database.
        controller.pause().stop().destroy();

        startApp();
        // The entity is fetched again through the new activity's core API.
        controller.get().provideCalvitiaMapApi().data().selectEntity(coreApi.properties().getEntity(1001, 1, 117), null);
        View restarted = awaitDetail(EntityDetailFragment.class).requireView();
        // The checkbox becomes checked once the stored favourite is loaded.
        await(() -> ((CheckBox) restarted.findViewById(R.id.cbFavorite)).isChecked());

        // Back closes the sheet, and the map stays.
        controller.get().onBackPressed();
        await(() -> {
            // The looper's clock is advanced on each poll so that delayed removal work can run.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return mapFragment.getChildFragmentManager().findFragmentById(R.id.detailSheet) == null;
        });
        // Back is taken by the sheet, so the activity does not finish.
        assertFalse(controller.get().isFinishing());
    }

    /** Long-presses the map centred on the entity; its POI screen opens. */
    private View longPressOn(Entity entity) {
        // performLongClick carries no touch point, so the camera is first moved onto the entity
        // and its floor selected.
        UpdateMapEvent pan = new UpdateMapEvent();
        pan.setNewMapPos(entity.getLocation());
        controller.get().provideCalvitiaMapApi().mapView().camera().onUpdateMapEvent(pan);
        controller.get().provideCalvitiaMapApi().data().switchFloor(1, entity.getFloorId());
        mapFragment.requireView().performLongClick();
        return awaitDetail(PointOfInterestFragment.class).requireView();
    }

    @Test
    public void aLongPressOnAPlaceOpensItsPoiScreenWhoseNavigateButtonRequestsARouteFromAChosenStart() {
        startApp();
        Entity entity = coreApi.properties().getEntity(1001, 1, 117);
        View poi = longPressOn(entity);
        RecyclerView rows = poi.findViewById(R.id.rvPoi);
        // The POI rows arrive asynchronously; more than five must exist before scanning.
        await(() -> rows.getAdapter().getItemCount() > 5);
        StringBuilder shown = new StringBuilder();
        boolean socialLinks = false;
        // A RecyclerView lays out only the rows near the visible area, so each position is
        // scrolled to and laid out before its text is collected; the collected text may repeat
        // rows, which does not matter for the contains checks below.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            await(() -> !rows.isLayoutRequested());
            shown.append(allText(rows));
            // Records whether the social media button appeared in any layout visited.
            socialLinks |= rows.findViewById(R.id.poiSocialMediaImageButton) != null;
        }

        assertTrue(shown.toString().contains(entity.getDescription()));
        assertTrue(shown.toString().contains(todaysOpening(entity)));
        assertTrue(socialLinks);
        // Entity 117 has no campaign, so no promotion text may appear.
        assertFalse("a place without a campaign shows no promotion", shown.toString().contains("Summer at Calvitia"));
        rows.scrollToPosition(0);
        // Back at the top before measuring the collapsed header.
        await(() -> !rows.isLayoutRequested());
        // At 360dp the collapsed screen's title clears the star, and its last action shows whole.
        assertTrue(poi.findViewById(R.id.poiPropertyName).getTop() >= poi.findViewById(R.id.poiMarkFavorite).getBottom());
        int[] call = new int[2];
        // The call button's left edge in window coordinates plus its width must not go past the
        // POI view's width.
        poi.findViewById(R.id.btnCall).getLocationInWindow(call);
        assertTrue(call[0] + poi.findViewById(R.id.btnCall).getWidth() <= poi.getWidth());

        // The POI fragment hosts the location chooser dialogs in its child fragment manager.
        Fragment poiFragment = mapFragment.getChildFragmentManager().findFragmentById(R.id.detailSheet);
        // a list of fewer than ten starts is offered too
        List<SearchEntity> toilets = ((CalvitiaMapUiApi) controller.get().provideCalvitiaUiApi()).getSearchRepository().search(1001, "toilets", Collections.emptySet());
        ((PointOfInterestFragment) poiFragment).showLocationChooser(LocationChooserDialog.from(toilets), RouteErrorType.UNKNOWN_USER_POSITION_WAYFINDING);
        // Lets the chooser's show transaction commit so it can be found by tag.
        shadowOf(getMainLooper()).idle();
        DialogFragment shortList = (DialogFragment) poiFragment.getChildFragmentManager().findFragmentByTag(LocationChooserDialog.TAG);
        assertTrue(shortList != null);
        // The short-list chooser is dismissed so the navigate tap below opens a new one.
        shortList.dismiss();
        shadowOf(getMainLooper()).idle();

        // TestSupport.tap sends a real touch to the window, so this also checks that nothing
        // covers the navigate button.
        TestSupport.tap(poi.findViewById(R.id.btnNavigate));
        // At least two starts must be listed, because one row may be skipped below.
        await(() -> poiFragment.getChildFragmentManager().findFragmentByTag(LocationChooserDialog.TAG) != null
                && ((RecyclerView) poiFragment.getChildFragmentManager().findFragmentByTag(LocationChooserDialog.TAG)
                .requireView().findViewById(R.id.rvLocationList)).getChildCount() > 1);
        RecyclerView starts = poiFragment.getChildFragmentManager().findFragmentByTag(LocationChooserDialog.TAG)
                .requireView().findViewById(R.id.rvLocationList);
        // The first row is used unless its text contains "Brew", in which case the second is used.
        View start = allText(starts.getChildAt(0)).contains("Brew") ? starts.getChildAt(1) : starts.getChildAt(0);
        start.performClick();
        // The activity-scoped MapViewModel is the one the map shares; a routing response and
        // shared route data show the chosen start led to a route request.
        MapViewModel viewModel = new ViewModelProvider(controller.get()).get(MapViewModel.class);
        await(() -> viewModel.getLastRoutingResponseLiveData().getValue() != null);
        assertTrue(viewModel.getSharedRouteData() != null);
    }

    @Test
    public void thePoiScreenOfAPlaceWithARunningCampaignShowsItsPromotion() {
        startApp();
        // Entity 114 has a running campaign, unlike 117 in the previous test.
        RecyclerView rows = longPressOn(coreApi.properties().getEntity(1001, 1, 114)).findViewById(R.id.rvPoi);
        await(() -> {
            // The promotions appear near the end, so each poll scrolls to the last row; title and
            // line are adjacent TextViews joined by allText's newline.
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            return allText(rows).contains("Summer at Calvitia Duty Free\n20% off perfume");
        });
        // the promotions row bound again keeps one divider
        rows.getAdapter().notifyDataSetChanged();
        await(() -> !rows.isLayoutRequested());
        assertEquals(1, ((RecyclerView) rows.findViewById(R.id.recyclerPromotions)).getItemDecorationCount());

        // Terminal 2's shop picked on the map while the screen is open; its details come before its (empty) feed answer.
        CoreApi.FeedProvider feeds = coreApi.marketing().getFeedProvider();
        List<Runnable> heldFeedAnswers = new ArrayList<>();
        mapFragment.setFeedProvider(new CoreApi.FeedProvider() {
            @Override
            public void setFeedView(Context context, Entity entity, Consumer<Entity> onEntitySelected, Consumer<RecyclerView.Adapter<?>> onFeedView) {
                feeds.setFeedView(context, entity, onEntitySelected, adapter -> heldFeedAnswers.add(() -> onFeedView.accept(adapter)));
            }

            @Override
            public void getFeedByPropertyCampaignId(int propertyId, String campaignId, Consumer<Feed> result) {
                feeds.getFeedByPropertyCampaignId(propertyId, campaignId, result);
            }

            @Override
            public void performActionOnFeed(int propertyId, String campaignId, Consumer<Entity> result) {
                feeds.performActionOnFeed(propertyId, campaignId, result);
            }
        });
        ((CalvitiaCoreApi) coreApi).assistedPositioning().setAssistPosSelectedNearbyEntity(new EntityZone(1001, 2, 21, 204));
        // A different shop is selected while the POI screen stays open, so the same rows view must
        // update to it.
        controller.get().provideCalvitiaMapApi().data().selectEntity(coreApi.properties().getEntity(1001, 2, 214), null);
        await(() -> {
            rows.scrollToPosition(0);
            // The shop's phone number shows while at least one feed answer is still held back.
            return allText(rows).contains("+31 85 000 2214") && !heldFeedAnswers.isEmpty();
        });
        // with the user's position known, the details carry the distance to the shop
        PoiEntity details = (PoiEntity) ((POIViewModel.POIUiState.POIInfoLoaded) awaitDetail(PointOfInterestFragment.class).getPoiViewModel().getUiState().getValue()).getPoiView();
        // Accepts values such as "120 m" or "394 ft"; the message shows the actual distance on
        // failure.
        assertTrue(details.getDistance(), details.getDistance().matches("\\d+ (m|ft)"));
        // The held feed answers are delivered only now, after the details; every row is then
        // checked so no earlier promotion stays on screen and the feeds button is absent or
        // hidden.
        heldFeedAnswers.forEach(Runnable::run);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            await(() -> !rows.isLayoutRequested());
            assertFalse(allText(rows).contains("Summer at Calvitia"));
            View promotions = rows.findViewById(R.id.btnFeeds);
            assertTrue(promotions == null || !promotions.isShown());
        }
    }

    @Test
    public void anOverlayShowsItsTitleAndBuildingAndBuildingInfoShowsTheBuildingsData() {
        startApp();
        MapViewModel viewModel = new ViewModelProvider(controller.get()).get(MapViewModel.class);
        MercatorZone spot = coreApi.properties().getEntity(1001, 1, 111).getLocation();
        // The overlay item is placed at entity 111's location so its building can be resolved from
        // it.
        viewModel.selectMapOverlayItemDetail(new MapOverlayItem(1001, 1, spot, "Water refill point"));
        View overlay = awaitDetail(MapOverlayDetailFragment.class).requireView();
        // The wait also needs the camera's focus X to equal the spot's X exactly, as the selection
        // moves the map onto the overlay.
        await(() -> text(overlay, R.id.tvSubtitle1).length() > 0
                && spot.getX() == controller.get().provideCalvitiaMapApi().mapView().camera().getMapFocusZone().getX());
        assertEquals("Water refill point", text(overlay, R.id.tvTitle));
        // The first subtitle shows the building that contains the spot.
        assertEquals("Terminal 1", text(overlay, R.id.tvSubtitle1));
        // restored by the system from its class, arguments and saved state (as after a rotation), it has no listener: it closes itself
        FragmentManager fm = mapFragment.getChildFragmentManager();
        Fragment shown = fm.findFragmentById(R.id.detailSheet);
        Fragment restored = fm.getFragmentFactory().instantiate(controller.get().getClassLoader(), MapOverlayDetailFragment.class.getName());
        restored.setArguments(shown.getArguments());
        restored.setInitialSavedState(fm.saveFragmentInstanceState(shown));
        // commitNow adds the rebuilt sheet at once; the idle that follows lets its own removal run
        // before isAdded is checked.
        fm.beginTransaction().replace(R.id.detailSheet, restored).commitNow();
        shadowOf(getMainLooper()).idle();
        assertFalse(restored.isAdded());

        mapFragment.requireView().findViewById(R.id.btnPropertyInfo).performClick();
        // The property info view itself opens the building info, which is found by its tag once it
        // has a view.
        mapFragment.getChildFragmentManager().findFragmentById(R.id.propertyInfoContainer).requireView().performClick();
        await(() -> mapFragment.getChildFragmentManager().findFragmentByTag("MapBuildingInfoFragment") != null
                && mapFragment.getChildFragmentManager().findFragmentByTag("MapBuildingInfoFragment").getView() != null);
        // The building is the one of the currently selected location; its description must carry
        // both the address and the phone number.
        BuildingInfo building = coreApi.buildings().getBuildingInfo(
                controller.get().provideCalvitiaMapApi().data().getSelectedLocation().getBuildingId());
        String info = text(((MapBuildingInfoFragment) mapFragment.getChildFragmentManager()
                .findFragmentByTag("MapBuildingInfoFragment")).requireView(), R.id.tvBuildingDescription);
        assertTrue(info.contains(building.getFullAddress()) && info.contains(building.getPhoneNumber()));
    }

    @Test
    public void propertyInfoShowsTheFloorAndARestoredBuildingInfoClosesItself() {
        startApp();
        mapFragment.requireView().findViewById(R.id.btnPropertyInfo).performClick();
        View propertyInfo = mapFragment.getChildFragmentManager().findFragmentById(R.id.propertyInfoContainer).requireView();
        // Idling lets the property info lay out before isShown and the floor label are read.
        shadowOf(getMainLooper()).idle();
        assertTrue(propertyInfo.findViewById(R.id.tvfloorName).isShown());
        // The label includes a trailing comma.
        assertEquals("Arrivals,", text(propertyInfo, R.id.tvfloorName));

        // The system restores the shown building info from its class and saved state (as after a rotation): it closes itself.
        FragmentManager fm = mapFragment.getChildFragmentManager();
        propertyInfo.performClick();
        await(() -> fm.findFragmentByTag("MapBuildingInfoFragment") != null);
        MapBuildingInfoFragment shown = (MapBuildingInfoFragment) fm.findFragmentByTag("MapBuildingInfoFragment");
        // restoredDialog dismisses the shown dialog and shows a copy rebuilt from class, arguments
        // and saved state; the copy is expected to have removed itself by the time the looper is
        // idle.
        assertFalse(TestSupport.restoredDialog(fm, shown).isAdded());
    }
}
