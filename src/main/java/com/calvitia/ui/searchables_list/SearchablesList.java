/*
 * Shows a list of searchable items either inside a page (ViewFragment) or as a dialog
 * (ViewDialog). Both hosts drive one SearchablesList, which holds the items, the view binding, the
 * adapter, the core API and the result listener. A host must call resolveCoreApi in onCreate, set
 * binding in onCreateView, then call setupView in onViewCreated; setupView builds the adapter and
 * handles its row, nearest and expand callbacks. A row click, a nearest-zone pick, or a pick from
 * the building chooser each resolves an Entity through the core API and passes it to
 * Listener.onItemSelected. A host recreated by the system has lost its list, so it removes or
 * dismisses itself.
 */
package com.calvitia.ui.searchables_list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.map.CalvitiaMapApiProvider;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaCoreApiProvider;
import com.calvitia.positioning.MathCalc;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.SearchablesFragmentBinding;
import com.calvitia.ui.map.explore.ChooseEntityInABuildingDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class SearchablesList {

    /**
     * Filled once by the constructor, which copies the caller's references, so later changes to
     * the caller's list are not seen here.
     */
    private final List<ISearchable> searchables = new ArrayList<>();

    /**
     * Package-private so both hosts can reach it. binding is set in onCreateView, adapter in
     * setupView, coreApi in resolveCoreApi, and listener in the constructor or as a fallback in
     * resolveCoreApi.
     */
    SearchablesFragmentBinding binding;
    SearchablesListAdapter adapter;
    CoreApi coreApi;
    Listener listener;

    private final String title;

    /**
     * searchables must not be null, because ArrayList.addAll throws on a null collection. title
     * and listener may be null: a null title hides the title view, and a null listener can later
     * be filled from the context.
     */
    public SearchablesList(String title, List<? extends ISearchable> searchables, Listener listener) {
        this.title = title;
        this.searchables.addAll(searchables);
        this.listener = listener;
    }

    /**
     * Checks the three provider interfaces in order and uses the first match. A context that
     * implements the UI provider and also a lower one takes its API through the UI provider chain.
     */
    final void resolveCoreApi(Context context) {
        if (context instanceof CalvitiaMapUiApiProvider) {
            coreApi = ((CalvitiaMapUiApiProvider) context).provideCalvitiaUiApi().getMapApi().getCoreApi();
        } else if (context instanceof CalvitiaMapApiProvider) {
            coreApi = ((CalvitiaMapApiProvider) context).provideCalvitiaMapApi().getCoreApi();
        } else if (context instanceof CalvitiaCoreApiProvider) {
            coreApi = ((CalvitiaCoreApiProvider) context).provideCalvitiaCoreApi();
        } else {
            throw new IllegalStateException(context.getClass().getName() + " must implement " + CalvitiaMapUiApiProvider.class.getName()
                    + " or " + CalvitiaMapApiProvider.class.getName() + " or " + CalvitiaCoreApiProvider.class.getName());
        }
        // Takes the context as listener only when none was given. Both newInstance methods always
        // pass a non-null wrapper, so this applies only to the empty list built when a host is
        // recreated.
        if (this.listener == null && context instanceof Listener) {
            this.listener = (Listener) context;
        }
    }

    /**
     * Needs binding and coreApi to be set first. Otherwise the first binding access, or the group
     * building that uses coreApi, fails.
     */
    final void setupView(Context context, FragmentManager fragmentManager) {
        binding.exploreRecycler.addItemDecoration(
                new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        // Setup view title
        if (title != null) {
            binding.title.setText(title);
            binding.title.setVisibility(View.VISIBLE);
        } else {
            binding.title.setVisibility(View.GONE);
        }

        // Setup adapter
        List<SearchablesListAdapter.ExpandableGroupData> dataItems = SearchablesListAdapter
                .createDataItems(searchables, coreApi);
        adapter = new SearchablesListAdapter(dataItems,
                new SearchablesListAdapter.Listener() {
                    @Override
                    public void onViewClicked(
                            int propertyId, int buildingId, int floorId, int locationId) {
                        // The lookup uses only the property, building and location ids. floorId is
                        // passed by the adapter but is not needed to find the entity.
                        if (listener != null) {
                            Entity location = coreApi
                                    .properties()
                                    .getEntity(propertyId, buildingId, locationId);
                            listener.onItemSelected(location);
                        }
                    }

                    @Override
                    public void onChooseClicked(ISearchable searchable, int buildingId) {
                        // fragmentManager is the host's child manager, so the chooser becomes a
                        // child of the host. The host implements the chooser's listener, and its
                        // onViewClicked reports the pick.
                        ChooseEntityInABuildingDialogFragment
                                .newInstance(searchable, buildingId)
                                .show(fragmentManager, null);
                    }

                    @Override
                    public void onNearestClicked(ISearchable searchable) {
                        // A null position means no fix is known yet, so an error dialog is shown
                        // and nothing is reported.
                        Position gpsCoordinate = coreApi.locations().getLastKnownPosition();
                        if (gpsCoordinate == null) {
                            new AlertDialog.Builder(context)
                                    .setCancelable(true)
                                    .setTitle(context.getString(R.string.error))
                                    .setMessage(context.getString(R.string.not_determine_position))
                                    .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                                    .show();

                            return;
                        }
                        // Picks the zone with the smallest floor-penalised distance from the last
                        // known position, skipping null zones and zones without a location. For
                        // example, with zones at distances 12.5 and 8.0, compare(12.5, 8.0) is
                        // positive, so the second zone wins.
                        EntityZone entityZone =
                                searchable
                                        .getEntityZones()
                                        .stream()
                                        .filter(Objects::nonNull)
                                        .filter(z -> z.getLocation() != null)
                                        .min((z1, z2) -> {
                                            double z1Dist = MathCalc.distanceWithFloorPenalty(coreApi, gpsCoordinate, z1.getLocation());
                                            double z2Dist = MathCalc.distanceWithFloorPenalty(coreApi, gpsCoordinate, z2.getLocation());
                                            return Double.compare(z1Dist, z2Dist);
                                        })
                                        .orElse(null);
                        // Happens when the item has no zones, or when every zone was null or had
                        // no location.
                        if (entityZone == null) {
                            String errorMessage = context.getString(R.string.could_not_find_nearest_param, searchable.getName());
                            new AlertDialog.Builder(context)
                                    .setCancelable(true)
                                    .setTitle(context.getString(R.string.error))
                                    .setMessage(errorMessage)
                                    .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                                    .show();

                            return;
                        }
                        if (listener != null) {
                            Entity location = coreApi
                                    .properties()
                                    .getEntity(entityZone.getPropertyId(),
                                            entityZone.getBuildingId(),
                                            entityZone.getEntityId());
                            listener.onItemSelected(location);
                        }
                    }

                    @Override
                    public void expandGroup(SearchablesListAdapter.ExpandableGroupData group, boolean clicked) {
                        // Posting delays the toggle until the current event has finished being
                        // handled. This keeps the adapter from changing while RecyclerView is
                        // still dispatching the click or laying out.
                        binding.exploreRecycler.post(() -> adapter.toggleGroup(group));
                    }
                }
        );

        binding.exploreRecycler.setAdapter(adapter);
        // A fresh adapter always starts at the top, even if the recycler was scrolled before.
        binding.exploreRecycler.scrollToPosition(0);

        // The two views swap: an empty item list shows only the no-items view, otherwise only the
        // recycler. The progress bar is hidden in both cases.
        if (searchables.isEmpty()) {
            binding.exploreRecycler.setVisibility(View.GONE);
            binding.exploreNoItems.setVisibility(View.VISIBLE);
            binding.progressBar.setVisibility(View.GONE);
        } else {
            binding.exploreNoItems.setVisibility(View.GONE);
            binding.exploreRecycler.setVisibility(View.VISIBLE);
            binding.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Embeds the list in a page. It reports picks but, unlike ViewDialog, leaves itself on screen
     * afterwards.
     */
    public static class ViewFragment extends Fragment
            implements ChooseEntityInABuildingDialogFragment.Listener {

        /**
         * Set only in newInstance. When the system recreates the fragment the list and its
         * listener are lost, so the fragment removes itself in onCreate.
         */
        private SearchablesList searchablesList;

        public static ViewFragment newInstance(
                String title,
                List<? extends ISearchable> searchables,
                Listener listener
        ) {
            final ViewFragment fragmentInstance = new ViewFragment();
            fragmentInstance.searchablesList =
                    new SearchablesList(title, searchables, entity -> {
                        if (listener != null) {
                            listener.onItemSelected(entity);
                        }
                    });
            return fragmentInstance;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (searchablesList == null) {
                // An empty list lets the views build until the pending removal runs.
                searchablesList = new SearchablesList(null, Collections.emptyList(), null);
                // Allowing state loss keeps the commit from throwing if the manager has already
                // saved its state during restore.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            // Runs on both paths, so coreApi is set before onViewCreated calls setupView.
            searchablesList.resolveCoreApi(getContext());
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater,
                                 @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            // Stored on the shared holder so that setupView can reach the title, recycler,
            // progress bar and no-items views.
            searchablesList.binding =
                    DataBindingUtil.inflate(
                            inflater, R.layout.searchables_fragment, container, false);
            return searchablesList.binding.getRoot();
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            searchablesList.setupView(getContext(), getChildFragmentManager());
        }

        @Override
        public void onViewStateRestored(Bundle savedInstanceState) {
            super.onViewStateRestored(savedInstanceState);
            // The adapter exists only once setupView has run. The null check covers restoring
            // state before any view setup.
            if (searchablesList.adapter != null) {
                searchablesList.adapter.onRestoreInstanceState(savedInstanceState);
            }
        }

        @Override
        public void onViewClicked(EntityZone zone, ISearchable searchable) {
            if (searchablesList.listener != null) {
                Entity location = searchablesList.coreApi
                        .properties()
                        .getEntity(
                                zone.getPropertyId(),
                                zone.getBuildingId(),
                                zone.getEntityId());
                searchablesList.listener.onItemSelected(location);
            }
        }
    }

    /**
     * Same list shown as a dialog. Its wrapper listener dismisses it after every pick.
     */
    public static class ViewDialog extends DialogFragment
            implements ChooseEntityInABuildingDialogFragment.Listener {

        /**
         * Set only in newInstance. When the system recreates the dialog the list and its listener
         * are lost, so the dialog closes itself in onCreate.
         */
        private SearchablesList searchablesList = null;

        public static ViewDialog newInstance(String title, List<? extends ISearchable> searchables, Listener listener) {
            final ViewDialog fragmentInstance = new ViewDialog();
            // Dismisses even when the caller's listener is null, so any selection closes the
            // dialog.
            fragmentInstance.searchablesList = new SearchablesList(title, searchables, entity -> {
                if (listener != null) {
                    listener.onItemSelected(entity);
                }
                fragmentInstance.dismiss();
            });
            return fragmentInstance;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (searchablesList == null) {
                // An empty list lets the views build until the pending removal runs.
                searchablesList = new SearchablesList(null, Collections.emptyList(), null);
                // Allowing state loss lets the dismissal go ahead during restore, when state may
                // already be saved.
                dismissAllowingStateLoss();
            }
            searchablesList.resolveCoreApi(getContext());
            // Lets back or an outside touch close the dialog without reporting a pick.
            setCancelable(true);
        }

        @Nullable
        @Override
        public View onCreateView(
                @NonNull LayoutInflater inflater,
                @Nullable ViewGroup container,
                @Nullable Bundle savedInstanceState
        ) {
            searchablesList.binding = DataBindingUtil.inflate(
                    inflater,
                    R.layout.searchables_fragment,
                    container,
                    false);
            return searchablesList.binding.getRoot();
        }

        @Override
        public void onViewCreated(
                @NonNull View view,
                @Nullable Bundle savedInstanceState
        ) {
            super.onViewCreated(view, savedInstanceState);
            searchablesList.setupView(getContext(), getChildFragmentManager());
        }

        @Override
        public void onSaveInstanceState(@NonNull Bundle outState) {
            // Writes the adapter's state into the same bundle that onViewStateRestored later
            // passes back to the adapter.
            if (searchablesList.adapter != null) {
                searchablesList.adapter.onSaveInstanceState(outState);
            }
            super.onSaveInstanceState(outState);
        }

        @Override
        public void onViewStateRestored(Bundle savedInstanceState) {
            super.onViewStateRestored(savedInstanceState);
            if (searchablesList.adapter != null) {
                searchablesList.adapter.onRestoreInstanceState(savedInstanceState);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            final Context context = getContext();
            if (context != null) {
                // The cast requires the host context to be an Activity; any other context throws
                // ClassCastException here.
                final Activity activity = (Activity) context;
                final Dialog dialog = getDialog();
                if (activity != null && dialog != null) {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    Window window = dialog.getWindow();
                    if (window != null) {
                        // Widens the dialog window to the full screen width while its height
                        // follows the content. This is done each time the dialog resumes, when its
                        // window exists.
                        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                }
            }
        }

        @Override
        public void onViewClicked(EntityZone zone, ISearchable searchable) {
            if (searchablesList.listener != null) {
                Entity location = searchablesList.coreApi
                        .properties()
                        .getEntity(
                                zone.getPropertyId(),
                                zone.getBuildingId(),
                                zone.getEntityId());
                searchablesList.listener.onItemSelected(location);
            }
        }
    }

    /**
     * The single callback through which both hosts hand back the chosen entity, whatever the route
     * that chose it.
     */
    public interface Listener {

        void onItemSelected(Entity location);
    }
}
