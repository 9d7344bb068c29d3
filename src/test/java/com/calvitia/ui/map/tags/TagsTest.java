/*
 * Drives the app's main activity under Robolectric, after starting the test content server, to
 * check tags: made from a long press and named in a dialog, opened in a detail screen, and made
 * through the public API. start must run first in every test; it fills the fields that the helpers
 * below read. stored reads the repository for property 1001, so each step can be checked against
 * what is kept. Waits go through await because lists, pins and fragments update after the call
 * that triggers them.
 */
package com.calvitia.ui.map.tags;

import static com.calvitia.testing.TestSupport.await;
import static com.calvitia.testing.TestSupport.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.airport_navigator.MainActivity;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.AssistPosInputType;
import com.calvitia.map.MapApi;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.testing.TestSupport;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.R;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.data.local.db.repositories.tags.TagInfo;
import com.calvitia.ui.data.local.db.repositories.tags.TagsRepository;
import com.calvitia.ui.map.ItineraryFragment;
import com.calvitia.ui.map.MapFragment;
import com.calvitia.ui.map.MapViewModel;
import com.calvitia.ui.map.routing.preview.RoutePreviewBottomFragment;
import com.calvitia.ui.map.routing.preview.RoutePreviewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Tags made at a spot, their detail, list and pins, and the public tags API. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TagsTest {
    private MainActivity activity;
    private MapApi mapApi;
    private MapFragment mapFragment;
    private MapViewModel viewModel;

    private void start() {
        TestSupport.startContentServer();
        TagsRepository.onDestroy();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mapApi = activity.provideCalvitiaMapApi();
        // Waits until the map has a floor selected (id above zero); the long press and the pins
        // below act on that map.
        await(() -> mapApi.data().getSelectedLocation().getFloorId() > 0);
        mapFragment = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flMapUi);
        // Scoped to the activity, so showTagDetail below acts on the model kept for it.
        viewModel = new ViewModelProvider(activity).get(MapViewModel.class);
    }

    private List<Tag> stored() {
        // result turns the repository's callback into a return value, so callers can compare sizes
        // and ids directly.
        return result(done -> TagsRepository.getInstance(activity).fetchTagsByProperty(1001, done));
    }

    /** Tags the spot under the map's centre: a long press there, then the unknown spot's "Tag this spot", as the user names it. */
    private void tagSpot(String name) {
        // The panel shown before the long press is kept, so the wait below ends only once a new
        // panel has replaced it and built its view.
        Fragment shown = panel();
        mapFragment.requireView().performLongClick();
        await(() -> panel() != shown && panel().getView() != null);
        TestSupport.tap(panel().requireView().findViewById(R.id.selectedUnknownTagButton));
        await(() -> mapFragment.getChildFragmentManager().findFragmentByTag(TagCreationDialogFragment.TAG) != null);
        // The spot's creation dialog gets the given name and is saved; whether the tag is stored
        // is left to the caller's wait.
        save((DialogFragment) mapFragment.getChildFragmentManager().findFragmentByTag(TagCreationDialogFragment.TAG), name);
    }

    private Fragment panel() {
        return mapFragment.getChildFragmentManager().findFragmentById(R.id.detailSheet);
    }

    private void save(DialogFragment dialog, String name) {
        // The dialog is found before its view exists, so the name is set only after the view is
        // created.
        await(() -> dialog.getView() != null);
        ((EditText) dialog.requireView().findViewById(R.id.etName)).setText(name);
        dialog.requireView().findViewById(R.id.btnSave).performClick();
    }

    /**
     * Requires both the fragment and its view, so a detail still being built does not count as
     * shown.
     */
    private boolean detailShown() {
        return mapFragment.getChildFragmentManager().findFragmentByTag(TagDetailFragment.TAG) != null
                && mapFragment.getChildFragmentManager().findFragmentByTag(TagDetailFragment.TAG).getView() != null;
    }

    private View detailView() {
        return mapFragment.getChildFragmentManager().findFragmentByTag(TagDetailFragment.TAG).requireView();
    }

    /** "My tags" lists that many tags, and as many pins show. */
    private boolean listedAndPinned(int count) {
        // Both counts must match, so if one update arrives before the other, the wait keeps going.
        return ((RecyclerView) activity.findViewById(R.id.rvTagList)).getAdapter().getItemCount() == count
                && mapApi.mapView().customPlot().getTagPins().size() == count;
    }

    @Test
    public void tagsMadeAtASpotAreStoredListedAndPinnedEachInItsOwnRowUnderAUniqueName() {
        start();
        tagSpot("Meeting point");
        await(() -> stored().size() == 1);
        tagSpot("Coffee spot");
        await(() -> stored().size() == 2);
        // Two saves give two distinct ids, so the second did not overwrite the first.
        assertNotEquals(stored().get(0).getId(), stored().get(1).getId());
        // This differs from the first name only in letter case and is rejected as a duplicate: the
        // toast shows and the store keeps two tags.
        tagSpot("meeting POINT");
        await(() -> activity.getString(R.string.duplicate_tag_name).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, stored().size());
        // the system restores the still open dialog from its class, arguments and saved state (as after a rotation): it closes itself
        FragmentManager fm = mapFragment.getChildFragmentManager();
        DialogFragment open = (DialogFragment) fm.findFragmentByTag(TagCreationDialogFragment.TAG);
        // The restored copy removes itself instead of staying on screen.
        assertFalse(TestSupport.restoredDialog(fm, open).isAdded());

        await(() -> mapApi.mapView().customPlot().getTagPins().size() == 2);
        // The first pin sits at the first stored tag's x, within 1e-9, so the pins follow the
        // store's order.
        assertEquals(stored().get(0).getX(), mapApi.mapView().customPlot().getTagPins().get(0).getX(), 1e-9);
        activity.findViewById(R.id.btnTagList).performClick();
        RecyclerView list = activity.findViewById(R.id.rvTagList);
        // The list opens from the button and shows both tags once its adapter has them.
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 2);

        // Toggles the tag layer off, and the wait checks that every pin is gone.
        activity.findViewById(R.id.mapTags).performClick();
        await(() -> mapApi.mapView().customPlot().getTagPins().isEmpty());

        // A screen that opens over the map closes the list: the property info's Plan route.
        TestSupport.tap(activity.findViewById(R.id.btnPropertyInfo));
        TestSupport.tap(activity.findViewById(R.id.navigateBtn));
        await(() -> mapFragment.getChildFragmentManager().findFragmentByTag(ItineraryFragment.TAG) != null);
        // Opening the itinerary from the property info hides the tag list.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void theTagDetailKeepsFavouriteEditsAndDeletesTheTagAndNavigatesToIt() {
        start();
        tagSpot("Meeting point");
        await(() -> stored().size() == 1);
        int id = stored().get(0).getId();
        // Opens the detail by id; the wait checks the title loaded from the store.
        viewModel.showTagDetail(id);
        await(() -> detailShown() && "Meeting point".equals(((TextView) detailView().findViewById(R.id.tvTitle)).getText().toString()));
        // restored by the system from its class, arguments and saved state (as after a rotation), the detail shows the tag
        FragmentManager fm = mapFragment.getChildFragmentManager();
        Fragment detail = fm.findFragmentByTag(TagDetailFragment.TAG);
        // Built the way the system rebuilds a fragment: from its class through the factory, with
        // the shown detail's arguments and saved state.
        Fragment restored = fm.getFragmentFactory().instantiate(activity.getClassLoader(), TagDetailFragment.class.getName());
        restored.setArguments(detail.getArguments());
        restored.setInitialSavedState(fm.saveFragmentInstanceState(detail));
        fm.beginTransaction().add(R.id.mapChildContainer, restored).commitNow();
        await(() -> "Meeting point".equals(((TextView) restored.requireView().findViewById(R.id.tvTitle)).getText().toString()));
        // Removed again once its title is checked, leaving the original detail in place.
        fm.beginTransaction().remove(restored).commitNow();

        TestSupport.tap(detailView().findViewById(R.id.cbFavorite));
        activity.onBackPressed();
        // Baseline for the toast count: the asserts below check that reopening, renaming and
        // saving the same name show no toast.
        int toasts = ShadowToast.shownToastCount();
        viewModel.showTagDetail(id);
        // After Back closed the detail, reopening it by id shows the box still checked, so the
        // favourite was kept.
        await(() -> detailShown() && ((CheckBox) detailView().findViewById(R.id.cbFavorite)).isChecked());
        assertEquals("showing a favourite saves nothing", toasts, ShadowToast.shownToastCount());

        TestSupport.tap(detailView().findViewById(R.id.btnEdit));
        await(() -> mapFragment.getChildFragmentManager().findFragmentByTag(TagCreationDialogFragment.TAG) != null);
        save((DialogFragment) mapFragment.getChildFragmentManager().findFragmentByTag(TagCreationDialogFragment.TAG), "Gate meet");
        await(() -> "Gate meet".equals(((TextView) detailView().findViewById(R.id.tvTitle)).getText().toString()));
        // The rename updates the same row: one tag, with the new title.
        assertEquals("Gate meet", stored().get(0).getTitle());
        assertEquals(1, stored().size());
        assertEquals("a rename saves no favourite", toasts, ShadowToast.shownToastCount());
        View renamed = detailView();
        renamed.findViewById(R.id.btnEdit).performClick();
        await(() -> mapFragment.getChildFragmentManager().findFragmentByTag(TagCreationDialogFragment.TAG) != null);
        save((DialogFragment) mapFragment.getChildFragmentManager().findFragmentByTag(TagCreationDialogFragment.TAG), "Gate meet");
        // Saving the unchanged name closes the dialog and rebuilds the detail view, which is why
        // the wait compares it against the view kept before.
        await(() -> mapFragment.getChildFragmentManager().findFragmentByTag(TagCreationDialogFragment.TAG) == null && detailView() != renamed);
        assertEquals("its own name is no duplicate", toasts, ShadowToast.shownToastCount());

        // A route to a tag starts at a known position: the user sets it by hand first.
        ((CalvitiaCoreApi) activity.provideCalvitiaCoreApi()).assistedPositioning().setAssistPosSelectedCurrentLocation(
                AssistPosInputType.kUser, activity.provideCalvitiaCoreApi().properties().getEntity(1001, 1, 121).getLocation());
        // With a start position set, Navigate opens the route preview.
        TestSupport.tap(detailView().findViewById(R.id.btnNavigate));
        await(() -> mapFragment.getChildFragmentManager().findFragmentByTag(RoutePreviewFragment.TAG) != null);
        Fragment preview = mapFragment.getChildFragmentManager().findFragmentByTag(RoutePreviewFragment.TAG);
        // Waits for the preview's bottom panel to build its view, since its share button is used
        // below.
        await(() -> preview.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RoutePreviewBottomFragment && f.getView() != null));
        assertFalse("the map shows between the preview's panels", detailView().findViewById(R.id.btnNavigate).isShown());
        // Drains every activity started so far, so the null check after the share tap sees only
        // what the tap starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // activities started before (the permission request) don't count
        }
        preview.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof RoutePreviewBottomFragment).findFirst().get()
                .requireView().findViewById(R.id.btnShareRoute).performClick();
        // No stop of a route to a tag can be named by a link: nothing is shared.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Back closes the topmost screen, the preview: the tag detail under it shows again.
        activity.onBackPressed();
        await(() -> mapFragment.getChildFragmentManager().findFragmentByTag(RoutePreviewFragment.TAG) == null);
        // Delete asks first; the positive button of the latest alert confirms it.
        TestSupport.tap(detailView().findViewById(R.id.btnDelete));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting empties the store and closes the detail.
        await(() -> stored().isEmpty() && mapFragment.getChildFragmentManager().findFragmentByTag(TagDetailFragment.TAG) == null);
    }

    @Test
    public void thePublicTagsApiCreatesUpdatesAndDeletesInTheSameStore() {
        start();
        // The UI API's tags share one store with the screens, as the checks of stored() and of the
        // list below show.
        MapUiApi.Tags tags = activity.provideCalvitiaUiApi().tags();
        // Both tags are made at the camera's focus zone.
        MercatorZone spot = mapApi.mapView().camera().getMapFocusZone();
        Tag made = result(done -> tags.createCustomTag(new TagInfo.Builder().tagName("Pickup").tagIcon(3).tagIconSize(1.5f).build(), spot, done));
        // A name alone is enough to make a tag.
        Tag other = result(done -> tags.createCustomTag(new TagInfo.Builder().tagName("Drop-off").build(), spot, done));
        assertNotEquals(made.getId(), other.getId());
        assertEquals(2, stored().size());
        await(() -> listedAndPinned(2));

        // Updating by id returns the tag with the new title and an unchanged id.
        Tag renamed = result(done -> tags.updateCustomTag(new TagInfo.Builder().tagId(made.getId()).tagName("Taxi pickup").build(), done));
        assertEquals("Taxi pickup", renamed.getTitle());
        assertEquals(made.getId(), renamed.getId());

        // Delete returns the removed tag.
        assertEquals(made.getId(), TestSupport.<Tag>result(done -> tags.deleteCustomTag(made.getId(), done)).getId());
        await(() -> listedAndPinned(1));
        List<Tag> all = result(tags::requestAllCustomsTags);
        assertEquals(1, all.size());
        assertEquals(other.getId(), all.get(0).getId());
        // Deleting a list of ids reports true and leaves no tags.
        assertTrue(TestSupport.<Boolean>result(done -> tags.deleteCustomTags(new ArrayList<>(Collections.singletonList(other.getId())), done)));
        assertTrue(result(tags::requestAllCustomsTags).isEmpty());
        // Deleting an id that is no longer stored gives null.
        assertNull(TestSupport.<Tag>result(done -> tags.deleteCustomTag(made.getId(), done)));
    }
}
