/*
 * Drives the map screen's search dialog, and the choosers and lists it leads to, in Robolectric
 * against the content server that TestSupport starts. Before each test MainActivity is built and
 * the test waits for a selected floor and the map UI fragment; from then on every entity selection
 * is recorded in selected. The helpers chain together: openSearch clicks the search button and
 * waits for the dialog's view, search types a query and waits until the view model publishes
 * results for exactly that text, and rows lays the result list out tall enough to hold every row.
 * Tests find rows by their text, click them, and check the outcome through selected, the
 * itinerary, the view model or the fragments that appear.
 */
package com.calvitia.ui.search;

import static android.os.Looper.getMainLooper;
import static com.calvitia.testing.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.airport_navigator.MainActivity;
import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.map.MapApi;
import com.calvitia.map.MapSelectionChangeListener;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.core.utils.calcs.MapCalc;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.testing.TestSupport;
import com.calvitia.ui.CalvitiaMapUiApi;
import com.calvitia.ui.R;
import com.calvitia.ui.map.MapViewModel;
import com.calvitia.ui.map.explore.ChooseEntityInABuildingDialogFragment;
import com.calvitia.ui.map.explore.MultiLocationModel;
import com.calvitia.ui.map.explore.MultiLocationsSearchableAdapter;
import com.calvitia.ui.map.explore.MultiLocationsSearchableDialogFragment;
import com.calvitia.ui.map.routing.preview.RoutePreviewFragment;
import com.calvitia.ui.map.selected_mapoverlay.MapOverlayDetailFragment;
import com.calvitia.ui.searchables_list.SearchablesList;
import com.calvitia.ui.views.widgets.ClosableTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import androidx.lifecycle.ViewModelProvider;

/** From the map screen: search, recent searches, categories, destinations, several locations, the searchables list. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private MainActivity activity;
    private MapApi mapApi;
    /**
     * Entity ids in the order the map reported them selected. JUnit makes a new test instance for
     * each test, so the list starts empty each time, and the closest-place test compares it whole.
     */
    private final List<Integer> selected = new ArrayList<>();

    @Before
    public void showMap() {
        TestSupport.startContentServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mapApi = activity.provideCalvitiaMapApi();
        // Waiting for a selected floor and a present map fragment means the map data is loaded
        // before the listener is added, and before openSearch needs mapFragment().
        await(() -> mapApi.data().getSelectedLocation().getFloorId() > 0 && mapFragment() != null);
        // Only entity selections are recorded; property, building and floor changes are ignored.
        // Selections made during start-up, before this listener exists, never reach selected.
        mapApi.data().addMapSelectionChangeListener(new MapSelectionChangeListener() {
            public void onPropertySelectionChange(int oldPropertyId, int newPropertyId) { }
            public void onBuildingSelectionChange(int oldBuildingId, int oldPropertyId, int newBuildingId) { }
            public void onFloorSelectionChange(int oldFloorId, int oldBuildingId, int newFloorId) { }
            public void onEntitySelectionChange(Entity entity) {
                selected.add(entity.getEntityId());
            }
        });
    }

    /**
     * The search dialog, the overlay detail and the route preview are all awaited among this
     * fragment's child fragments.
     */
    private Fragment mapFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.flMapUi);
    }

    private SearchDialogFragment openSearch() {
        activity.findViewById(R.id.btnSearch).performClick();
        return shown(mapFragment().getChildFragmentManager(), SearchDialogFragment.class);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        await(() -> manager.getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return (T) manager.getFragments().stream().filter(type::isInstance).findFirst().get();
    }

    private static List<View> search(SearchDialogFragment dialog, String text) {
        // Passing false for submit only changes the text, as typing would, and fires no submit.
        dialog.binding.searchView.setQuery(text, false);
        // Runs the main-looper tasks that fall due within the next 500 ms, so work the text change
        // posts ahead in time gets its turn before the wait.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // The wait is for the published query to equal text, not just for any results, so a
        // previous query's results are never read; searching food right after foo depends on this.
        await(() -> dialog.searchViewModel.getSearchResultsLiveData().getValue() != null
                && text.equals(dialog.searchViewModel.getSearchResultsLiveData().getValue().query));
        return rows(dialog.binding.layoutSearchFragment.rvSearchResults);
    }

    /**
     * Idles the main looper so pending adapter updates are applied, then measures and lays the
     * list out at 1080 by 9000 pixels. RecyclerView creates child views only for rows that fit its
     * height, so this tall layout turns every result into a child. The returned rows are those
     * children in layout order.
     */
    private static List<View> rows(RecyclerView list) {
        shadowOf(getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 9000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first row whose view with this id shows exactly text. The get throws
     * NoSuchElementException when no row matches, which fails the test at the lookup.
     */
    private static View row(List<View> rows, int id, String text) {
        return rows.stream().filter(r -> text.equals(text(r, id))).findFirst().get();
    }

    @Test
    public void typingListsMatchingPlacesAndTheChosenOneIsSelectedAndThenRecent() {
        SearchDialogFragment dialog = openSearch();
        // The titles are compared in list order, so the ranking of the two pharmacies is checked
        // as well.
        List<View> rows = search(dialog, "pharm");
        assertEquals(Arrays.asList("Pharmacy", "Calvitia Pharmacy"), rows.stream().map(r -> text(r, R.id.tvTitle)).collect(Collectors.toList()));

        // Index 1 is Calvitia Pharmacy, and clicking it must select entity 106.
        rows.get(1).performClick();
        await(() -> selected.contains(106));

        // A new dialog must list only the chosen place among recent searches, not the typed text.
        SearchDialogFragment again = openSearch();
        assertEquals(Collections.singletonList("Calvitia Pharmacy"),
                rows(again.binding.layoutSearchFragment.rvRecentSearches).stream().map(r -> text(r, R.id.tvTitle)).collect(Collectors.toList()));

        // Back closes the search, and the app stays.
        again.requireDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        await(() -> !again.isAdded());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aCategoryNarrowsTheResultsToItAndItsChildren() {
        SearchDialogFragment dialog = openSearch();
        row(search(dialog, "food"), R.id.tvTitle, "Food & Drink").performClick();
        // Choosing a category empties the published query, so the rows below come from the
        // category alone.
        await(() -> dialog.searchViewModel.getSearchResultsLiveData().getValue().query.isEmpty());

        // Sorting before the comparison checks which places are listed, not their order.
        List<String> titles = rows(dialog.binding.layoutSearchFragment.rvSearchResults).stream().map(r -> text(r, R.id.tvTitle)).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList("Brew & Bean", "De Vlieger", "Harbour Kitchen", "Propeller Bar", "Runway Burgers", "Tulip Bakery"), titles);
    }

    @Test
    public void removingACategoryChipLiftsTheChildrenThatCameWithIt() {
        SearchDialogFragment dialog = openSearch();
        // Searching foo first gives the dialog an earlier query, so the chip assertion below can
        // tell the query the category was clicked under from an older one.
        search(dialog, "foo");
        row(search(dialog, "food"), R.id.tvTitle, "Food & Drink").performClick();
        await(() -> dialog.searchViewModel.getSearchResultsLiveData().getValue().query.isEmpty());
        dialog.binding.getRoot().findViewById(R.id.btnClose).performClick();
        // the chip brings back the query the row was clicked under, not the one its row was made for
        assertEquals("food", dialog.binding.searchView.getQuery().toString());

        // With the chip closed, a plain search lists the Restaurants category first and then its
        // places, so the earlier category filter no longer narrows the results.
        assertEquals(Arrays.asList("Restaurants", "De Vlieger", "Harbour Kitchen", "Runway Burgers"),
                search(dialog, "restaurant").stream().map(r -> text(r, R.id.tvTitle)).collect(Collectors.toList()));
        // the category row's holder bound to a category without an icon, as scrolling does, shows no icon
        RecyclerView list = dialog.binding.layoutSearchFragment.rvSearchResults;
        RecyclerView.ViewHolder restaurants = list.getChildViewHolder(list.getChildAt(0));
        ((SearchResultAdapter) list.getAdapter()).setData("restaurant", Collections.singletonList(new SearchResultItem(SearchResultItemType.CATEGORY, "Lounges", 1001)));
        ((SearchResultAdapter) list.getAdapter()).onBindViewHolder(restaurants, 0);
        // setData replaced the adapter's items before the manual bind, so position 0 now reads the
        // Lounges item; an icon left over from Restaurants would fail this check.
        assertNull(((ImageView) restaurants.itemView.findViewById(R.id.imageView)).getDrawable());
        // a closable text inflated with an id keeps it
        assertEquals(R.id.tvTitle, new ClosableTextView(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.id, "@id/tvTitle").build()).getId());
    }

    @Test
    public void aTextThatMatchesNothingOffersTheOnlineSearchOnce() {
        SearchDialogFragment dialog = openSearch();
        assertTrue(search(dialog, "zeppelin").isEmpty());
        assertEquals(View.VISIBLE, dialog.binding.layoutSearchFragment.emptySearchResultsError.getVisibility());
        assertEquals(View.VISIBLE, dialog.binding.searchNoResults.getVisibility());

        dialog.binding.searchNoResults.performClick();
        // One click hides the offer, while the empty-results message stays visible.
        await(() -> dialog.binding.searchNoResults.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, dialog.binding.layoutSearchFragment.emptySearchResultsError.getVisibility());
    }

    @Test
    public void aPlaceChosenInDestinationModeBecomesTheItineraryStop() {
        MapViewModel viewModel = new ViewModelProvider(activity).get(MapViewModel.class);
        // Opens the search in destination mode without the search button. The test later reads the
        // chosen stop from the itinerary at index 1, the same number passed here.
        viewModel.showChooseDestinationSearchDialogFragment(null, 1);
        SearchDialogFragment dialog = shown(mapFragment().getChildFragmentManager(), SearchDialogFragment.class);
        assertEquals(View.VISIBLE, dialog.binding.layoutSearchFragment.myLocation.getVisibility());

        row(search(dialog, "bakery"), R.id.tvTitle, "Tulip Bakery").performClick();
        await(() -> "Tulip Bakery".equals(activity.provideCalvitiaUiApi().itinerary().get(1).getName()));
    }

    @Test
    public void aResultInTwoPlacesOpensTheChooserAndThePickedPlaceIsSelected() {
        SearchDialogFragment dialog = openSearch();
        row(search(dialog, "brew"), R.id.tvTitle, "Brew & Bean").performClick();
        MultiLocationsSearchableDialogFragment chooser = shown(dialog.getChildFragmentManager(), MultiLocationsSearchableDialogFragment.class);
        RecyclerView list = chooser.getView().findViewById(R.id.rvExploreLocationOptionList);
        await(() -> list.getAdapter().getItemCount() == 2);

        List<View> rows = rows(list);
        assertEquals(Arrays.asList("T1 Departures", "T2 Departures"), rows.stream()
                .map(r -> text(r, R.id.tvBuildingName) + " " + text(r, R.id.tvFloorName)).sorted().collect(Collectors.toList()));
        // The click goes to clExploreNavigationOptionItem inside the row rather than to the row
        // itself, and picking T2 must select entity 213.
        row(rows, R.id.tvBuildingName, "T2").findViewById(R.id.clExploreNavigationOptionItem).performClick();
        await(() -> selected.contains(213));
    }

    @Test
    public void goingToTheClosestOfSeveralPlacesLeavesNoSearchBehind() {
        ((CalvitiaCoreApi) activity.provideCalvitiaCoreApi()).assistedPositioning().setAssistPosSelectedNearbyEntity(new EntityZone(1001, 2, 21, 204));
        // With the assisted position set just above, the chooser is expected to show its
        // closest-place button, which is awaited below.
        SearchDialogFragment dialog = openSearch();
        row(search(dialog, "atm"), R.id.tvSubtitle2, "3 locations").performClick();
        View closest = shown(dialog.getChildFragmentManager(), MultiLocationsSearchableDialogFragment.class).getView().findViewById(R.id.btnNavigateClosestLocation);
        await(() -> closest.getVisibility() == View.VISIBLE);
        closest.performClick();
        // Two seconds of main-looper time let any delayed selection run before the exact check.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Comparing the whole list demands exactly one selection, entity 203, and no other.
        assertEquals(Collections.singletonList(203), selected);
    }

    @Test
    public void theSearchablesListGroupsByBuildingExpandsAndHandsOnTheChosenEntity() {
        CalvitiaMapUiApi uiApi = (CalvitiaMapUiApi) activity.provideCalvitiaUiApi();
        EntityGroup group = new EntityGroup();
        for (String name : new String[]{"runway", "toilets", "gate b1"}) {
            // Each search on 1001 adds all its matches in query order. group.entities.get(1) below
            // is the toilets entity only while the runway search adds exactly one.
            group.entities.addAll(uiApi.getSearchRepository().search(1001, name, Collections.emptySet()));
        }
        activity.onCrossPropertySearchEntityGroupSelected(group);
        SearchablesList.ViewDialog dialog = shown(activity.getSupportFragmentManager(), SearchablesList.ViewDialog.class);
        RecyclerView list = dialog.getView().findViewById(R.id.exploreRecycler);

        List<String> groups = rows(list).stream().map(r -> text(r, R.id.exploreItemTitle)).collect(Collectors.toList());
        // Runway Burgers and Gate B1 must be neighbouring rows, in either order.
        assertEquals(1, Math.abs(groups.indexOf("Runway Burgers") - groups.indexOf("Gate B1")));
        View toilets = row(rows(list), R.id.exploreItemTitle, "Toilets");
        // The first click on the Toilets check box expands the list to eight rows and the second
        // collapses it back to three. Each change is awaited, not read at once.
        toilets.findViewById(R.id.cbChoose).performClick();
        await(() -> list.getAdapter().getItemCount() == 8);
        toilets.findViewById(R.id.cbChoose).performClick();
        await(() -> list.getAdapter().getItemCount() == 3);

        SearchEntity toiletsEntity = group.entities.get(1);
        // The chooser is shown directly with the toilets entity and 2, not through a click in the
        // list.
        ChooseEntityInABuildingDialogFragment.newInstance(toiletsEntity, 2).show(dialog.getChildFragmentManager(), null);
        ChooseEntityInABuildingDialogFragment choose = shown(dialog.getChildFragmentManager(), ChooseEntityInABuildingDialogFragment.class);
        List<View> places = rows(choose.getView().findViewById(R.id.rvExploreLocationOptionList));
        assertEquals(Arrays.asList("Arrivals", "Departures"), places.stream().map(r -> text(r, R.id.tvFloorName)).sorted().collect(Collectors.toList()));

        // the system restores a shown chooser from its class and saved state (as after a rotation): it closes itself
        assertFalse(TestSupport.restoredDialog(dialog.getChildFragmentManager(), choose).isAdded());
        // so does the list dialog itself, whose places and listener cannot be saved
        assertFalse(TestSupport.restoredDialog(activity.getSupportFragmentManager(), dialog).isAdded());

        row(rows(list), R.id.exploreItemTitle, "Runway Burgers").findViewById(R.id.btnView).performClick();
        await(() -> selected.contains(215));
    }

    @Test
    public void aLocationRowBoundToAnotherPlaceShowsOnlyThatPlacesDistanceAndLandmark() {
        ((CalvitiaCoreApi) activity.provideCalvitiaCoreApi()).assistedPositioning().setAssistPosSelectedNearbyEntity(new EntityZone(1001, 2, 21, 204));
        SearchDialogFragment dialog = openSearch();
        row(search(dialog, "atm"), R.id.tvSubtitle2, "3 locations").performClick();
        RecyclerView list = shown(dialog.getChildFragmentManager(), MultiLocationsSearchableDialogFragment.class).getView().findViewById(R.id.rvExploreLocationOptionList);
        await(() -> list.getAdapter().getItemCount() == 3);
        View first = rows(list).get(0);
        TextView landmark = first.findViewById(R.id.tvNearbyLandmarks);
        await(() -> landmark.getVisibility() == View.VISIBLE);
        assertFalse(text(first, R.id.tvDistance).isEmpty());

        // the row's holder is bound to a place with no distance, as scrolling does
        MultiLocationsSearchableAdapter adapter = (MultiLocationsSearchableAdapter) list.getAdapter();
        MultiLocationModel unmeasured = new MultiLocationModel();
        unmeasured.setNearByLandmarkName("Gate B1");
        // List.set returns the model it replaced. It is kept so it can be changed after the holder
        // is bound to the new one.
        MultiLocationModel before = adapter.getItems().set(0, unmeasured);
        adapter.onBindViewHolder((MultiLocationsSearchableAdapter.SearchEntityMultiLocationsViewHolder) list.getChildViewHolder(first), 0);
        shadowOf(getMainLooper()).idle();
        // Changing the replaced model after the rebind checks that the holder no longer follows
        // it. Idling before and after lets any update either model posts reach the row.
        before.setNearByLandmarkName("Tulip Bakery");
        shadowOf(getMainLooper()).idle();
        // The empty distance shows the measured value was cleared, and the landmark text comes
        // from unmeasured, not from Tulip Bakery.
        assertEquals("", text(first, R.id.tvDistance));
        assertEquals("Near Gate B1", landmark.getText().toString());
    }

    @Test
    public void aFoundOverlayOpensOnItsFloorAndNavigateRoutesFromTheSetPositionToItsSpot() {
        ((CalvitiaCoreApi) activity.provideCalvitiaCoreApi()).assistedPositioning().setAssistPosSelectedNearbyEntity(new EntityZone(1001, 1, 11, 101));
        row(search(openSearch(), "water"), R.id.tvTitle, "Water refill point").performClick();
        MapOverlayDetailFragment detail = shown(mapFragment().getChildFragmentManager(), MapOverlayDetailFragment.class);
        // Opening the detail must move the map to building 1, floor 12.
        assertEquals(1, mapApi.data().getSelectedLocation().getBuildingId());
        assertEquals(12, mapApi.data().getSelectedLocation().getFloorId());

        detail.requireView().findViewById(R.id.btnNavigate).performClick();
        shown(mapFragment().getChildFragmentManager(), RoutePreviewFragment.class);
        Route route = new ViewModelProvider(activity).get(MapViewModel.class).getRoutePreviewSelectedRouteLiveData().getValue();
        Mercator spot = MapCalc.toMercator(52.080323, 4.862923);
        // The destination's first location must match building 1, floor 12 and the exact Mercator
        // point that MapCalc gives for the overlay's coordinates.
        assertEquals(new MercatorZone(1001, 1, 12, spot.getX(), spot.getY()), route.getDestination().getLocations().get(0));
        assertEquals(12, route.getSegments().get(route.getSegments().size() - 1).getFloorId());
    }
}
