/*
 * Starts MainActivity under Robolectric, either from an ACTION_VIEW intent that carries a link or
 * with a plain launch. Through the core, map and UI APIs the activity provides, it checks three
 * paths. A routing link ends on the route preview, a select link ends on the selected place, and a
 * route handed to the UI events ends on the preview. The helpers walk the fragment tree: the
 * preview is found by tag among the map fragment's children, and its top and bottom panels among
 * the preview's own children. Each test waits with await for the fragments and data its assertions
 * read.
 */
package com.calvitia.airport_navigator;

import static com.calvitia.testing.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.map.MapApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.models.internal.DownloadStatus;
import com.calvitia.positioning.coreObjects.RoutingRequestCallback;
import com.calvitia.positioning.coreObjects.RoutingResponse;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.positioning.deeplink.DeeplinkData;
import com.calvitia.positioning.deeplink.DeeplinkProcessor;
import com.calvitia.corepositioning.cppObjects.swig.RouteErrorType;
import com.calvitia.testing.TestSupport;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.map.DeeplinkLauncherFragment;
import com.calvitia.ui.map.MapViewModel;
import com.calvitia.ui.map.routing.preview.RoutePreviewBottomFragment;
import com.calvitia.ui.map.routing.preview.RoutePreviewFragment;
import com.calvitia.ui.map.routing.preview.RoutePreviewTopFragment;
import com.calvitia.ui.models.beans.map.ItineraryItem;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/** Links, and the UI API's events, open MainActivity's map on what they name. */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkTest {
    /**
     * Robolectric's application, used to build intents and to read the app's link domain and
     * prefix strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Starts the content server before the activity is built, so MainActivity's setup has content
     * to load. Robolectric's setup() then runs the activity through create, start and resume.
     */
    private MainActivity start(Intent intent) {
        TestSupport.startContentServer();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Wraps a link in an ACTION_VIEW intent addressed explicitly to MainActivity, which is the
     * form a tapped link arrives in.
     */
    private MainActivity open(String link) {
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(link), app, MainActivity.class));
    }

    /**
     * Returns null while the map fragment in flMapUi is missing or has no child tagged
     * RoutePreviewFragment.TAG. The null check keeps await's polling from throwing before the map
     * fragment is attached.
     */
    private static Fragment preview(MainActivity activity) {
        Fragment map = activity.getSupportFragmentManager().findFragmentById(com.calvitia.ui.R.id.flMapUi);
        return map == null ? null : map.getChildFragmentManager().findFragmentByTag(RoutePreviewFragment.TAG);
    }

    private static boolean previewShown(MainActivity activity) {
        return preview(activity) != null;
    }

    /** The view of the preview's panel of that type, once it has one. */
    private static View panel(MainActivity activity, Class<? extends Fragment> type) {
        // Call this only once preview(activity) is non-null. Panels whose view is not yet created
        // are filtered out, so null means the panel is not shown yet.
        return preview(activity).getChildFragmentManager().getFragments().stream()
                .filter(type::isInstance).map(Fragment::getView).filter(Objects::nonNull).findFirst().orElse(null);
    }

    /**
     * Names of the UI itinerary's items in their list order, used to compare the stops that a link
     * or a caller set.
     */
    private static List<String> stops(MapUiApi mapUiApi) {
        return mapUiApi.itinerary().getItinerary().stream().map(ItineraryItem::getName).collect(Collectors.toList());
    }

    @Test
    public void aSharedRoutingLinkDownloadsThePropertyAndOpensOnTheRoutePreviewWhoseShareSendsItsDestinations() {
        // Two destinations in property 1001: entity 117 in building 1 and entity 221 in building
        // 2.
        List<DeeplinkData.Destination> destinations = Arrays.asList(new DeeplinkData.Destination(1001, 1, 117), new DeeplinkData.Destination(1001, 2, 221));
        // The link is built by DeeplinkProcessor from the app's own domain and prefix resources,
        // so the activity receives links in the same format it shares.
        MainActivity activity = open(DeeplinkProcessor.generateDeeplink(app.getString(R.string.app_domain), app.getString(R.string.deeplink_prefix), "", destinations));

        // The preview and both of its panels must exist before any view is read, because panel
        // returns null until each panel's view is created.
        await(() -> previewShown(activity) && panel(activity, RoutePreviewTopFragment.class) != null
                && panel(activity, RoutePreviewBottomFragment.class) != null);
        // The stops follow the link's destination order: entity 117 becomes the first stop and
        // entity 221 the second.
        assertEquals(Arrays.asList("Brew & Bean", "Gate B1"), stops(activity.provideCalvitiaUiApi()));
        // Opening the link has downloaded property 1001, although the test never started a
        // download itself.
        assertEquals(DownloadStatus.DOWNLOADED, activity.provideCalvitiaCoreApi().properties().getDownloadStatus(1001).getStatus());
        View top = panel(activity, RoutePreviewTopFragment.class);
        // The top panel shows exactly one tab, and its segment list has at least one entry.
        assertEquals(1, ((TabLayout) top.findViewById(com.calvitia.ui.R.id.tabLayout)).getTabCount());
        assertTrue(((RecyclerView) top.findViewById(com.calvitia.ui.R.id.rvSegments)).getAdapter().getItemCount() > 0);

        // The share button starts a chooser activity. Robolectric records it instead of launching
        // it, and the chooser's wrapped EXTRA_INTENT carries the link as EXTRA_TEXT.
        panel(activity, RoutePreviewBottomFragment.class).findViewById(com.calvitia.ui.R.id.btnShareRoute).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Parsing the shared text with DeeplinkData must give back the original destinations list,
        // so a shared route reopens on the same stops.
        assertEquals(destinations, new DeeplinkData(Uri.parse(shared)).getDestinations());
    }

    @Test
    public void aSelectLinkSelectsItsPlace() {
        // A hand-written select link for property 1001, building 1, floor 12 and entity 117.
        MainActivity activity = open(app.getString(R.string.app_domain) + app.getString(R.string.deeplink_prefix)
                + "/map/select?property=1001&building=1&floor=12&entity=117");
        MapApi mapApi = activity.provideCalvitiaMapApi();
        // The selection may end while the activity is still being set up, so its state is read.
        MapViewModel viewModel = new ViewModelProvider(activity).get(MapViewModel.class);
        // Waits both for a selected entity and for DeeplinkLauncherFragment to leave the fragment
        // manager, so the assertions run only after the link's handling has finished.
        await(() -> viewModel.getSelectedEntity() != null && activity.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof DeeplinkLauncherFragment));
        assertEquals(117, viewModel.getSelectedEntity().getEntityId());
        // The map's selected location has also moved to the entity's floor, 12.
        assertEquals(12, mapApi.data().getSelectedLocation().getFloorId());
    }

    @Test
    public void launchRoutePreviewShowsTheRouteThatACallerAskedTheItineraryFor() {
        // A plain launch with no link; the route is requested later through the UI API instead.
        MainActivity activity = start(new Intent(app, MainActivity.class));
        MapUiApi mapUiApi = activity.provideCalvitiaUiApi();
        CoreApi coreApi = activity.provideCalvitiaCoreApi();
        // Waits until the map has a selected floor before the itinerary is set.
        await(() -> activity.provideCalvitiaMapApi().data().getSelectedLocation().getFloorId() > 0);
        // Two stops in building 1 of property 1001, entities 101 and 131. Each is turned into an
        // itinerary item by way of its SearchEntity.
        mapUiApi.itinerary().setAll(Arrays.asList(
                ItineraryItem.createFromSearchEntity(SearchEntity.from(coreApi.properties().getEntity(1001, 1, 101))),
                ItineraryItem.createFromSearchEntity(SearchEntity.from(coreApi.properties().getEntity(1001, 1, 131)))));

        // The test's result helper hands the callback a done consumer, and the value it receives
        // is what this line gets. Because onError passes null, a failed route would reach
        // launchRoutePreview as null.
        RoutingResponse response = TestSupport.result(done -> mapUiApi.itinerary().processRoutingRequest(new RoutingRequestCallback() {
            @Override
            public void onSuccess(RoutingResponse routingResponse) {
                done.accept(routingResponse);
            }

            @Override
            public void onError(RouteErrorType errorType, List<Integer> alertsBlocking) {
                done.accept(null);
            }
        }));
        // Launching with the response must bring up the same preview fragment that a routing link
        // shows.
        mapUiApi.events().launchRoutePreview(response);

        await(() -> previewShown(activity));
    }
}
