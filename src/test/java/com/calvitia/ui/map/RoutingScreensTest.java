/*
 * Robolectric tests drive the map screen's routing flows: editing the itinerary and keeping it
 * across restarts, route options, the preview, the steps list, voice navigation, arrival, an
 * arbitrary location given as arguments, and rerouting. Before each test, start() starts the
 * content server, shuts down the TextToSpeechHelper singleton (which outlives activities) and
 * opens MainActivity. open() can be called again after a destroy to act as a new app start, and it
 * reassigns the app, activity and map fields. The helpers find and shown look up resumed child
 * fragments of a host. until polls a condition while moving the looper clock, so animations and
 * timers make progress.
 */
package com.calvitia.ui.map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.calvitia.airport_navigator.MainActivity;
import com.calvitia.corepositioning.cppObjects.swig.AssistPosInputType;
import com.calvitia.corepositioning.cppObjects.swig.InstructionType;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.map.position.UpdateMapEvent;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.core.utils.calcs.MapCalc;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteNode;
import com.calvitia.positioning.coreObjects.RoutingResponse;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.positioning.coreObjects.Waypoint;
import com.calvitia.testing.TestSupport;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.R;
import com.calvitia.ui.managers.PreferenceManager;
import com.calvitia.ui.map.arbitrary_location.ArbitraryLocation;
import com.calvitia.ui.map.arbitrary_location.ArbitraryLocationFragment;
import com.calvitia.ui.map.dialog.ReachedDestinationOnMapFragment;
import com.calvitia.ui.map.routing.navigation.NavigationModeBottomFragment;
import com.calvitia.ui.map.routing.navigation.NavigationModeFragment;
import com.calvitia.ui.map.routing.navigation.NavigationModeTopFragment;
import com.calvitia.ui.map.routing.preview.RoutePreviewBottomFragment;
import com.calvitia.ui.map.routing.preview.RoutePreviewFragment;
import com.calvitia.ui.map.routing.preview.RoutePreviewTopFragment;
import com.calvitia.ui.map.routing.preview.RoutePreviewTopPagerAdapter;
import com.calvitia.ui.map.routing.steps.StepsDetailsAdapter;
import com.calvitia.ui.map.routing.steps.StepsFragment;
import com.calvitia.ui.map.selected_entity.EntityDetailFragment;
import com.calvitia.ui.models.beans.map.ItineraryItem;
import com.calvitia.ui.utils.common.Settings;
import com.calvitia.ui.utils.helpers.TextToSpeechHelper;
import com.calvitia.ui.views.presentation.PointOfInterestFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** From the map screen: itinerary, route options, preview, routing errors, steps, navigation, arrival, arbitrary location. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoutingScreensTest {
    /**
     * Property id used in every entity lookup and EntityZone in these tests.
     */
    private static final int AIRPORT = 1001;
    private ActivityController<MainActivity> app;
    private MainActivity activity;
    private MapFragment map;

    @Before
    public void start() {
        TestSupport.startContentServer();
        // The helper is a singleton, so an engine from an earlier test would otherwise carry over.
        TextToSpeechHelper.getInstance().shutdown();
        open();
    }

    private void open() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        // The map fragment is read only after a floor is selected, once the map data has loaded.
        TestSupport.await(() -> activity.provideCalvitiaMapApi().data().getSelectedLocation().getFloorId() > 0);
        map = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flMapUi);
    }

    /** Runs the main looper with the clock moving (so views lay out) until done holds. */
    private static void until(BooleanSupplier done) {
        // Each poll advances the clock by 50 ms before checking, so time-driven UI, such as
        // layouts, delayed posts and countdowns, moves on between checks.
        TestSupport.await(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    private static <T extends Fragment> T find(Fragment host, Class<T> type) {
        // Only resumed fragments count, so ones still being added or already leaving are skipped;
        // the first match is returned, or null when none.
        return host.getChildFragmentManager().getFragments().stream()
                .filter(f -> type.isInstance(f) && f.isResumed()).map(type::cast).findFirst().orElse(null);
    }

    private static <T extends Fragment> T shown(Fragment host, Class<T> type) {
        // Waits until a matching fragment is resumed and then returns that fragment.
        until(() -> find(host, type) != null);
        return find(host, type);
    }

    private CalvitiaCoreApi core() {
        return (CalvitiaCoreApi) activity.provideCalvitiaCoreApi();
    }

    private MapUiApi.Itinerary itinerary() {
        return activity.provideCalvitiaUiApi().itinerary();
    }

    private ItineraryItem place(int buildingId, int entityId) {
        // Entities are looked up by building and entity id within AIRPORT; no floor id is needed.
        return ItineraryItem.createFromSearchEntity(SearchEntity.from(core().properties().getEntity(AIRPORT, buildingId, entityId)));
    }

    private List<String> stopNames() {
        return itinerary().getItinerary().stream().map(ItineraryItem::getName).collect(Collectors.toList());
    }

    /** The itinerary from the property info's "Plan route"; each screen's buttons are then tapped where they show. */
    private ItineraryFragment openItinerary(ItineraryItem... stops) {
        // Opens property info, then its Plan route button, which shows the ItineraryFragment.
        TestSupport.tap(activity.findViewById(R.id.btnPropertyInfo));
        TestSupport.tap(activity.findViewById(R.id.navigateBtn));
        ItineraryFragment fragment = shown(map, ItineraryFragment.class);
        // With no stops given, the stored itinerary is left as it is; otherwise setAll replaces
        // the whole list.
        if (stops.length > 0) {
            itinerary().setAll(Arrays.asList(stops));
        }
        return fragment;
    }

    private RoutePreviewFragment directions(ItineraryFragment itineraryFragment) {
        // Directions computes the route and shows the preview; callers read the route through
        // previewedRoute().
        TestSupport.tap(itineraryFragment.requireView().findViewById(R.id.itineraryDirectionsButton));
        return shown(map, RoutePreviewFragment.class);
    }

    private Route previewedRoute() {
        // The route the preview has selected; null until a preview sets one.
        return map.viewModel.getRoutePreviewSelectedRouteLiveData().getValue();
    }

    private static List<RouteNode> keyPoints(Route route) {
        // Key points of all segments, flattened in segment order, give one entry per step row.
        return route.getSegments().stream().flatMap(s -> s.getRouteKeyPoints().stream()).collect(Collectors.toList());
    }

    private static double number(TextView view) {
        // Drops everything but digits and dots before parsing, so "1,234 ft" gives 1234.0 and "<1
        // min" gives 1.0; text with no digits makes parseDouble throw.
        return Double.parseDouble(view.getText().toString().replaceAll("[^0-9.]", ""));
    }

    @Test
    public void stopsAddedReorderedAndRemovedAreKeptWhenTheAppStartsAgainAndADuplicateIsRefusedOnScreen() {
        // Two starting stops plus four adds give five rows, not six: the first place fills the
        // empty stop, as the names checked below show.
        ItineraryFragment fragment = openItinerary(ItineraryItem.createFromCurrentLocation(activity.getResources()), ItineraryItem.createEmptyStop());
        itinerary().add(place(1, 121));
        itinerary().add(place(2, 224));
        itinerary().add(place(1, 105));
        itinerary().add(place(2, 216));
        RecyclerView rows = fragment.requireView().findViewById(R.id.itineraryDestinations);
        until(() -> rows.getChildCount() == 5);
        // Toilets at 105 is already in the list, so the second add is refused with the duplicate
        // toast.
        itinerary().add(place(1, 105));
        until(() -> activity.getString(R.string.itinerary_duplicate_found).equals(ShadowToast.getTextOfLatestToast()));
        // Moving row 2 (Gate B4) onto row 1 puts it above Gate A1, giving the order checked next.
        new ItineraryTouchCallback(fragment).onMove(rows, rows.findViewHolderForAdapterPosition(2), rows.findViewHolderForAdapterPosition(1));
        until(() -> stopNames().equals(Arrays.asList("My location", "Gate B4", "Gate A1", "Toilets", "Toilets")));
        // Removes row 1, now Gate B4, leaving the four names in kept.
        TestSupport.tap(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ibRemoveStop));
        List<String> kept = Arrays.asList("My location", "Gate A1", "Toilets", "Toilets");
        until(() -> stopNames().equals(kept) && rows.getChildCount() == 4);

        // Destroying the activity and opening a new one checks that the itinerary was stored, not
        // just held by the screen.
        app.pause().stop().destroy();
        open();
        assertEquals(kept, stopNames());
    }

    @Test
    public void withAccessibilityATwoLegItineraryPreviewsATabPerLegAndARowPerFloorWithMinutes() {
        ItineraryFragment fragment = openItinerary(place(1, 101), place(1, 121), place(2, 224));
        // Route options are changed before Directions, so the preview uses them.
        TestSupport.tap(fragment.requireView().findViewById(R.id.itineraryRouteOptionsButton));
        RouteOptionsBSDialogFragment options = shown(map, RouteOptionsBSDialogFragment.class);
        // escalators off first: turning accessibility on then changes one option only, and the switch stays on
        options.requireView().findViewById(R.id.routeOptionsEscalators).performClick();
        options.requireView().findViewById(R.id.routeOptionsAccessibility).performClick();
        assertTrue(((CompoundButton) options.requireView().findViewById(R.id.routeOptionsAccessibility)).isChecked());
        options.requireView().findViewById(R.id.routeOptionsApply).performClick();

        RoutePreviewFragment preview = directions(fragment);
        RoutePreviewTopFragment top = shown(preview, RoutePreviewTopFragment.class);
        // Three stops make two legs, so there is one tab per leg.
        assertEquals(2, ((TabLayout) top.requireView().findViewById(R.id.tabLayout)).getTabCount());
        List<Route> legs = map.viewModel.getLastRoutingResponseLiveData().getValue().getRoutes();
        Route firstLeg = previewedRoute();
        List<InstructionType> changes = keyPoints(firstLeg).stream().map(RouteNode::getInstructionType).collect(Collectors.toList());
        // With accessibility on, the first leg changes floors by elevator only, never by stairs or
        // escalator.
        assertTrue(changes.contains(InstructionType.ELEVATOR_UP));
        assertFalse(changes.contains(InstructionType.STAIRS_UP) || changes.contains(InstructionType.ESCALATOR_UP));

        RecyclerView segments = top.requireView().findViewById(R.id.rvSegments);
        // One segment row per floor of the first leg.
        until(() -> segments.getChildCount() == firstLeg.getSegments().size());
        for (int i = 0; i < segments.getChildCount(); i++) {
            String info = ((TextView) segments.getChildAt(i).findViewById(R.id.segmentInfo)).getText().toString();
            // Each row starts with its floor number and ends with minutes, such as ", 3 min" or ",
            // <1 min".
            assertTrue(info, info.startsWith(firstLeg.getSegments().get(i).getFloorNumber()) && info.matches(".*, <?\\d+ min"));
        }

        // a start with a message of its own shows it on the first leg only
        map.viewModel.requestRouting(Arrays.asList(place(1, 111), place(1, 122), place(1, 124)), null);
        // A new routing request replaces the preview fragment, so the test waits for an instance
        // other than the old one.
        until(() -> find(map, RoutePreviewFragment.class) != null && find(map, RoutePreviewFragment.class) != preview);
        RoutePreviewFragment withMessage = find(map, RoutePreviewFragment.class);
        View startPanel = shown(withMessage, RoutePreviewTopFragment.class).requireView();
        assertEquals(View.VISIBLE, startPanel.findViewById(R.id.tvFromStartMsg).getVisibility());
        TestSupport.tap(startPanel.findViewById(R.id.ibNext));
        // Paging to the next leg hides the start message.
        assertEquals(View.GONE, startPanel.findViewById(R.id.tvFromStartMsg).getVisibility());
        // a top panel made again (as after a restore) over a response without routes, or over none, shows no route
        for (RoutingResponse none : Arrays.asList(new RoutingResponse(new ArrayList<>()), null)) {
            // The panel is rebuilt over an empty response and then over null; the test only needs
            // each rebuild to complete without error.
            map.viewModel.setLastRoutingResponseLiveData(none);
            shadowOf(getMainLooper()).idle();
            withMessage.getChildFragmentManager().beginTransaction()
                    .replace(R.id.route_preview_top_fragment_container, RoutePreviewTopFragment.newInstance()).commitNow();
        }
        // route pages already made show the routes given last
        RoutePreviewTopPagerAdapter pages = new RoutePreviewTopPagerAdapter();
        // A standalone pager fed the two legs must show two pages once it is laid out.
        pages.setItems(legs, "");
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(pages);
        activity.addContentView(pager, new ViewGroup.LayoutParams(360, 200));
        until(() -> pager.getChildCount() == 2);
        // With the legs swapped, page 0, which is already made, must show the second leg's
        // destination, so the adapter has to refresh existing pages.
        pages.setItems(Arrays.asList(legs.get(1), legs.get(0)), "");
        assertEquals(legs.get(1).getDestinationName(), ((TextView) pager.getChildAt(0).findViewById(R.id.tvTo)).getText().toString());
    }

    @Test
    public void withNoPositionKnownTheUserChoosesAStartAndThatStartGivesAPreviewOfTheItinerary() {
        // Selecting an entity opens its detail sheet; hiding the sheet must remove
        // EntityDetailFragment.
        activity.provideCalvitiaMapApi().data().selectEntity(core().properties().getEntity(AIRPORT, 1, 117), null);
        shown(map, EntityDetailFragment.class);
        BottomSheetBehavior.from(map.mBinding.detailSheet).setState(BottomSheetBehavior.STATE_HIDDEN);
        until(() -> find(map, EntityDetailFragment.class) == null);
        // and a POI screen (a long press on the place) that showed another place picked on the map, closed with Back
        UpdateMapEvent pan = new UpdateMapEvent();
        // The camera is moved onto place 117 before the long press, so the POI screen is about
        // that place.
        pan.setNewMapPos(core().properties().getEntity(AIRPORT, 1, 117).getLocation());
        activity.provideCalvitiaMapApi().mapView().camera().onUpdateMapEvent(pan);
        map.requireView().performLongClick();
        shown(map, PointOfInterestFragment.class);
        // Another place is picked while the POI screen is open; Back must then close the POI
        // screen.
        activity.provideCalvitiaMapApi().data().selectEntity(core().properties().getEntity(AIRPORT, 1, 107), null);
        until(() -> map.viewModel.getSelectedEntity() != null);
        activity.onBackPressed();
        until(() -> find(map, PointOfInterestFragment.class) == null);
        // The start is My location but no position is known, so Directions first opens the
        // location chooser.
        ItineraryFragment fragment = openItinerary(ItineraryItem.createFromCurrentLocation(activity.getResources()), place(1, 121));
        TestSupport.tap(fragment.requireView().findViewById(R.id.itineraryDirectionsButton));
        LocationChooserDialog chooser = shown(fragment, LocationChooserDialog.class);
        RecyclerView places = chooser.requireView().findViewById(R.id.rvLocationList);
        ((SearchView) chooser.requireView().findViewById(R.id.svSearchLocation)).setQuery("check-in a", false);
        // The query narrows the list to a single row, and that row is picked as the start.
        until(() -> places.getChildCount() == 1);
        places.getChildAt(0).performClick();

        shown(map, RoutePreviewFragment.class);
        Route route = previewedRoute();
        assertEquals("Gate A1", route.getDestinationName());
        assertEquals(12, route.getSegments().get(0).getFloorId());
        // The picked start becomes the user's zone, on floor 12, and the route's first segment is
        // on the same floor.
        assertEquals(12, core().locations().getCurrentUserZone().getFloorId());
    }

    @Test
    public void aPreviewedRouteListsItsStepsThenGoNavigatesWithVoiceToTheReachedScreen() {
        // Imperial units make step distances show in ft, which the pattern below expects.
        PreferenceManager.getInstance(activity).setDistancePreferences(Settings.DISTANCE_UNIT_IMPERIAL);
        // Robolectric's TextToSpeech reports no language as available unless one is added, so the
        // default locale is registered before speech is turned on.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        map.mBinding.speechChkBox.performClick();
        // Puts the user at place 101 on floor 11, so the route starts at a known position.
        core().assistedPositioning().setAssistPosSelectedNearbyEntity(new EntityZone(AIRPORT, 1, 11, 101));
        RoutePreviewFragment preview = directions(openItinerary(ItineraryItem.createFromCurrentLocation(activity.getResources()), place(1, 121)));
        RoutePreviewBottomFragment bottom = shown(preview, RoutePreviewBottomFragment.class);
        Route route = previewedRoute();
        List<RouteNode> keys = keyPoints(route);

        TestSupport.tap(bottom.requireView().findViewById(R.id.btnViewSteps));
        StepsFragment steps = shown(map, StepsFragment.class);
        RecyclerView rows = steps.requireView().findViewById(R.id.rvSteps);
        until(() -> rows.getAdapter() != null && rows.getChildCount() > 1);
        // One step row per key point of the route.
        assertEquals(keys.size(), rows.getAdapter().getItemCount());
        // Row 0 is skipped; rows from 1 onward show their key point's instruction and a distance
        // and time such as "120 ft, <1 min".
        for (int i = 1; i < rows.getChildCount(); i++) {
            assertEquals(keys.get(i).getInstruction(activity).text, ((TextView) rows.getChildAt(i).findViewById(R.id.tvInstructionText)).getText().toString());
            String distance = ((TextView) rows.getChildAt(i).findViewById(R.id.tvDistanceTime)).getText().toString();
            assertTrue(distance, distance.matches("\\d+ ft, <?\\s?\\d+ min"));
        }
        // the route pages' estimate threads end; a row without distance shows none of an earlier row
        until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("steps_dist_time")));
        ((StepsDetailsAdapter) rows.getAdapter()).setItems(Collections.singletonList(new StepsDetailsAdapter.StepDetailsAdapterRow(keys.get(1))), "", true, 0);
        until(() -> rows.getChildCount() == 1);
        // The single row must show an empty distance, not a value left from an earlier row.
        assertEquals("", ((TextView) rows.getChildAt(0).findViewById(R.id.tvDistanceTime)).getText().toString());
        // a response with more routes can be paged past the old count, and one without routes shows none
        RoutingResponse response = map.viewModel.getLastRoutingResponseLiveData().getValue();
        ViewPager2 pages = steps.requireView().findViewById(R.id.viewPager2);
        // A response with the route twice gives two pages; paging to page 1 must still fill the
        // rows.
        map.viewModel.setLastRoutingResponseLiveData(new RoutingResponse(Arrays.asList(route, route)));
        until(() -> pages.getAdapter().getItemCount() == 2);
        pages.setCurrentItem(1, false);
        until(() -> rows.getAdapter().getItemCount() == keys.size());
        // A response with no routes leaves zero pages, and restoring the original response gives
        // one page again.
        map.viewModel.setLastRoutingResponseLiveData(new RoutingResponse(new ArrayList<>()));
        until(() -> pages.getAdapter().getItemCount() == 0);
        map.viewModel.setLastRoutingResponseLiveData(response);
        until(() -> pages.getAdapter().getItemCount() == 1);
        TestSupport.tap(steps.requireView().findViewById(R.id.btnMinimize));
        until(() -> find(map, StepsFragment.class) == null);

        // Go on the preview starts navigation, with top and bottom panels inside
        // NavigationModeFragment.
        TestSupport.tap(bottom.requireView().findViewById(R.id.btnGo));
        NavigationModeFragment navigation = shown(map, NavigationModeFragment.class);
        TextView instruction = shown(navigation, NavigationModeTopFragment.class).requireView().findViewById(R.id.textView);
        NavigationModeBottomFragment summary = shown(navigation, NavigationModeBottomFragment.class);
        TextView remaining = summary.requireView().findViewById(R.id.tvDistance);
        TextView minutes = summary.requireView().findViewById(R.id.tvTime);
        until(() -> core().routing().getCurrentInstruction() != null && instruction.getText().toString()
                .startsWith(core().routing().getCurrentInstruction().getInstruction(activity).text));
        // Robolectric does not call the init listener itself, so it is fired with SUCCESS here to
        // make the engine ready to speak.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Starting remaining distance and minutes, used as baselines once the user has walked.
        double startDistance = number(remaining);
        double startMinutes = number(minutes);

        List<MercatorZone> walk = new ArrayList<>();
        route.getSegments().forEach(segment -> walk.addAll(segment.getPath()));
        // Reports every path point of every segment except the last, walking the route up to just
        // short of the destination.
        for (MercatorZone spot : walk.subList(0, walk.size() - 1)) {
            core().assistedPositioning().setAssistPosSelectedCurrentLocation(AssistPosInputType.kUser, spot);
        }
        RouteNode last = keys.get(keys.size() - 1);
        // Waits until the current instruction is the final key point and the remaining distance
        // has dropped.
        until(() -> last.equals(core().routing().getCurrentInstruction()) && number(remaining) < startDistance);
        assertTrue(instruction.getText().toString().startsWith(last.getInstruction(activity).text));
        // Minutes must drop too, unless the time already shows as "<" some value, where the number
        // may not fall.
        assertTrue(number(minutes) < startMinutes || minutes.getText().toString().startsWith("<"));
        List<String> spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
        // The final instruction must also have been spoken.
        assertTrue(spoken.toString(), spoken.stream().anyMatch(text -> text.startsWith(last.getInstruction(activity).text)));

        // Reporting the last path point reaches the destination and shows the reached screen.
        core().assistedPositioning().setAssistPosSelectedCurrentLocation(AssistPosInputType.kUser, walk.get(walk.size() - 1));
        ReachedDestinationOnMapFragment reached = shown(navigation, ReachedDestinationOnMapFragment.class);
        // restored from its saved state (as after a rotation), the screen keeps its message and waits
        String message = ((TextView) reached.requireView().findViewById(R.id.endMsg)).getText().toString();
        // Saves the reached screen's state, then dismisses it and shows a new instance built from
        // that state.
        Fragment.SavedState state = navigation.getChildFragmentManager().saveFragmentInstanceState(reached);
        reached.dismiss();
        reached = new ReachedDestinationOnMapFragment();
        reached.setInitialSavedState(state);
        reached.show(navigation.getChildFragmentManager(), ReachedDestinationOnMapFragment.TAG);
        // Two seconds pass, and the restored screen must still be resumed with the same message
        // rather than closing itself.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(reached.isResumed());
        assertFalse(message.isEmpty());
        assertEquals(message, ((TextView) reached.requireView().findViewById(R.id.endMsg)).getText().toString());
        // Navigate returns to the itinerary, and the reached stop, Gate A1, is removed from it.
        TestSupport.tap(reached.requireView().findViewById(R.id.btnNavigate));
        shown(map, ItineraryFragment.class);
        until(() -> find(map, NavigationModeFragment.class) == null);
        assertFalse(stopNames().contains("Gate A1"));
    }

    @Test
    public void anInstructionSaidWhileTheVoiceIsStillStartingShutsTheStartingEngineDown() {
        TextToSpeechHelper speech = TextToSpeechHelper.getInstance();
        // Turns speech on, so say creates an engine.
        speech.setSpeechPreference(activity, true);
        speech.say(activity, "Turn left");
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // A second say before the first engine's init callback must shut that engine down and
        // build a new one.
        speech.say(activity, "Turn right");
        assertTrue(shadowOf(first).isShutdown());
        // The new engine is built on the application context, not on the activity.
        assertEquals(activity.getApplicationContext(), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getContext());
    }

    @Test
    public void anArbitraryLocationOpensItsScreenOnItsFloorAndNavigatingToItGivesAPreview() {
        // The location of place 221 is converted below into the longitude and latitude of a
        // GeoJSON point.
        MercatorZone gate = core().properties().getEntity(AIRPORT, 2, 221).getLocation();
        Bundle arguments = new Bundle();
        // Locale.US keeps a dot as the decimal mark; longitude is x over MapCalc.EARTH_RADIUS in
        // degrees, and latitude comes from MapCalc.toLatitude.
        arguments.putString(ArbitraryLocation.ARG_ARBITRARY_LOCATION, String.format(Locale.US,
                "{\"zone\":{\"propertyId\":%d,\"buildingId\":2,\"floorId\":22},\"shape\":{\"type\":\"Point\",\"coordinates\":[%.8f,%.8f]}}",
                AIRPORT, Math.toDegrees(gate.getX() / MapCalc.EARTH_RADIUS), MapCalc.toLatitude(gate.getY())));
        activity.provideCalvitiaUiApi().events().mapFragmentEvent(arguments);

        ArbitraryLocationFragment screen = shown(map, ArbitraryLocationFragment.class);
        TextView title = screen.requireView().findViewById(R.id.tvTitle);
        String floorName = core().buildings().getBuildingInfo(2).getFloorInfo(22).getLongName();
        // With no name given, the screen's title is the long name of floor 22, and the map
        // switches to that floor.
        until(() -> title.getText().toString().equals(floorName));
        assertEquals(22, activity.provideCalvitiaMapApi().data().getSelectedLocation().getFloorId());
        // A known user position on floor 12 lets Navigate route from the user's location.
        core().assistedPositioning().setAssistPosSelectedNearbyEntity(new EntityZone(AIRPORT, 1, 12, 111));
        TestSupport.tap(screen.requireView().findViewById(R.id.btnNavigate));
        shown(map, RoutePreviewFragment.class);
        assertEquals(floorName, previewedRoute().getDestinationName());
        // The destination is named after the floor, and the route starts at the user.
        assertTrue(previewedRoute().isStartAtUserLocation());
    }

    @Test
    public void aRouteRecalculatedDuringNavigationBecomesTheCurrentRoute() {
        // The user starts at place 121 on floor 12, and the route to place 124 starts on that
        // floor.
        core().assistedPositioning().setAssistPosSelectedNearbyEntity(new EntityZone(AIRPORT, 1, 12, 121));
        RoutePreviewFragment preview = directions(openItinerary(ItineraryItem.createFromCurrentLocation(activity.getResources()), place(1, 124)));
        TestSupport.tap(shown(preview, RoutePreviewBottomFragment.class).requireView().findViewById(R.id.btnGo));
        NavigationModeFragment navigation = shown(map, NavigationModeFragment.class);
        assertEquals(12, previewedRoute().getSegments().get(0).getFloorId());

        // Moving the user to floor 11 during navigation must produce a new route, now starting on
        // floor 11, to the same Gate A4.
        core().assistedPositioning().setAssistPosSelectedNearbyEntity(new EntityZone(AIRPORT, 1, 11, 101));
        until(() -> map.viewModel.getLastRoutingResponseLiveData().getValue().getCurRoute().getSegments().get(0).getFloorId() == 11);
        assertEquals("Gate A4", map.viewModel.getLastRoutingResponseLiveData().getValue().getCurRoute().getDestinationName());
        // a destination without entity zones is reached too
        navigation.onDestinationReached(new Waypoint("Gate A4", AIRPORT, 1, new ArrayList<>(), new ArrayList<>()));
        shown(navigation, ReachedDestinationOnMapFragment.class);
    }
}
