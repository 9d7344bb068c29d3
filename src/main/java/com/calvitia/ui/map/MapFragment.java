/*
 * Hosts the map screen. onAttach takes the UI, map and core APIs from the activity. The fragment
 * shares an activity-scoped MapViewModel and wires startup, map controls, the detail sheet,
 * search, routing, and saved routes and tags when its view is created. Most flows start from a
 * view-model event or a map-selection callback and end in a child-fragment transaction into
 * mapChildContainer, detailSheet, propertyInfoContainer or saveRouteContainer. Results from core
 * API and tag store callbacks are posted to the main thread, through the root view or onMain,
 * before they touch views. Alert and feed requests from child screens go to the providers set
 * through the API, which may be absent.
 */
package com.calvitia.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.map.MapApi;
import com.calvitia.map.MapSelectionChangeListener;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.models.marketing.Feed;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.coreObjects.RoutingResponse;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.R;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.data.local.db.repositories.tags.TagInfo;
import com.calvitia.ui.data.local.db.repositories.tags.TagsRepository;
import com.calvitia.ui.databinding.MapFragmentBinding;
import com.calvitia.ui.search.SearchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import android.widget.FrameLayout;
import com.calvitia.corepositioning.cppObjects.swig.AssistPosInputType;
import com.calvitia.map.map_overlay.MapOverlayItem;
import com.calvitia.map.models.selection.SelectedLocation;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.ui.map.dialog.MapBuildingInfoFragment;
import com.calvitia.ui.map.selected_entity.EntityDetailFragment;
import com.calvitia.ui.map.selected_mapoverlay.MapOverlayDetailFragment;
import com.calvitia.ui.utils.UnitsConverter;
import com.calvitia.ui.views.presentation.PointOfInterestFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.util.Comparator;
import com.calvitia.ui.search.SearchDialogFragment;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.ui.managers.PreferenceManager;
import com.calvitia.ui.map.floorselector.FloorSelectorManager;
import com.calvitia.ui.models.widget.FloatingCircularSubItemModel;
import com.calvitia.ui.views.widgets.FloatingCircularSubItem;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import com.calvitia.ui.UiParams;
import com.calvitia.ui.fragments.property_list.SimplePropertyListFragment;
import androidx.fragment.app.FragmentManager;
import android.os.Handler;
import android.os.Looper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.calvitia.ui.data.local.db.savedroutes.RouteData;
import com.calvitia.ui.map.tags.TagCreationDialogFragment;
import com.calvitia.ui.map.tags.TagDetailFragment;
import com.calvitia.ui.map.tags.adapters.TagListAdapter;
import com.calvitia.ui.save_routes_ui.SaveRouteFragment;
import com.calvitia.ui.utils.common.DeeplinkUtil;
import java.util.stream.Collectors;
import android.widget.Toast;
import androidx.fragment.app.FragmentTransaction;
import com.calvitia.positioning.ConsumableEvents;
import com.calvitia.ui.map.arbitrary_location.ArbitraryLocation;
import com.calvitia.ui.map.arbitrary_location.ArbitraryLocationFragment;
import com.calvitia.ui.map.routing.navigation.NavigationModeFragment;
import com.calvitia.ui.map.routing.preview.RoutePreviewFragment;
import com.calvitia.ui.map.routing.steps.StepsFragment;
import com.calvitia.ui.utils.helpers.TextToSpeechHelper;
import com.google.gson.Gson;

/**
 * The map screen, shown in the map UI container over the base map: its controls, the startup
 * message or error, and the screens it opens over the map.
 */
public class MapFragment extends Fragment implements ChooseUserPositionFragment.CenterMercatorPin,
        EntityDetailFragment.BottomSheetListener, PointOfInterestFragment.BottomSheetListener, RoutingErrorHandler,
        RoutePreviewFragment.Listener, NavigationModeFragment.Listener, TagCreationDialogFragment.Listener,
        TagDetailFragment.Listener, CoreApi.FeedProvider, MapUiApi.AlertProvider {

    /**
     * Set in onCreateView; the null checks on it elsewhere cover calls that arrive before the
     * layout exists.
     */
    MapFragmentBinding mBinding;
    MapUiApi mapUiApi;
    MapApi mapApi;
    CoreApi coreApi;
    /**
     * Scoped to the activity rather than to this fragment, so it outlives this fragment's views
     * and keeps its state across them.
     */
    MapViewModel viewModel;
    MapDownloadUtil mapDownloadUtil;

    /**
     * The map UI API sets these from outside, and each one may stay null. With a null provider,
     * the forwarding methods below do nothing, answer false, or answer null.
     */
    private MapUiApi.AlertProvider alertProvider;
    private MapUiApi.LocationShareProvider locationShareProvider;
    private CoreApi.FeedProvider feedProvider;
    private SearchListener searchListener;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The activity must implement CalvitiaMapUiApiProvider, otherwise this cast throws
        // ClassCastException on attach. The three APIs are read once here, so every later
        // callback, from onCreate on, can use them.
        mapUiApi = ((CalvitiaMapUiApiProvider) context).provideCalvitiaUiApi();
        mapApi = mapUiApi.getMapApi();
        coreApi = mapApi.getCoreApi();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The provider is keyed on the activity's store, so the factory from createProvider is
        // used only when no MapViewModel exists there yet. A recreated fragment under the same
        // activity gets the existing instance.
        viewModel = new ViewModelProvider(requireActivity(),
                MapViewModel.createProvider(requireActivity().getApplication(), mapUiApi)).get(MapViewModel.class);
        // Uses the shared view model to post its progress; startup calls it only when no property
        // is selected yet.
        mapDownloadUtil = new MapDownloadUtil(viewModel);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // false for attachToParent, because the fragment manager adds the returned root to the
        // container itself.
        mBinding = MapFragmentBinding.inflate(inflater, container, false);
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observers are tied to the view's lifecycle, so they stop when the view is destroyed and
        // are added again for a new view.
        viewModel.getStartupProgressMessageLiveData().observe(getViewLifecycleOwner(), mBinding.tvStartupMessage::setText);
        viewModel.getPropertyListInitResult().observe(getViewLifecycleOwner(), this::onPropertyListInitResult);
        // Removed in onDestroyView, so each view registers it once.
        mapApi.data().addMapSelectionChangeListener(selectionChangeListener);
        observeDeeplinks();
        // setupMapControls creates floorSelectorManager and setupDetails creates
        // detailSheetBehavior; showFloors, closePanels and onBackPressed need these. View-model
        // observers fire only once the view lifecycle reaches STARTED, so no event runs before all
        // the setup calls have returned.
        setupMapControls();
        setupDetails();
        setupSearch();
        setupRouting();
        setupSavedRoutesAndTags();
    }

    @Override
    public void onDestroyView() {
        // Removed before super, so no selection callback reaches this fragment once its view is
        // being torn down.
        mapApi.data().removeMapSelectionChangeListener(selectionChangeListener);
        super.onDestroyView();
    }

    /** At start: the error's text, or the property to show once the list is known. */
    private void onPropertyListInitResult(PropertyListInitResult result) {
        // The fallbacks run in order, and the first that applies ends startup. A failed result
        // shows its message. A property already selected counts as shown. The property list is
        // used if enabled. Otherwise, the first property that getInfos returns is downloaded and
        // selected.
        if (result.getResultType() != PropertyListInitResult.ResultType.SUCCESS) {
            showInitError(result.getMessage());
            return;
        }
        mBinding.tvInitError.setVisibility(View.GONE);
        // Any id above 0 means a property is already selected, so startup ends without a download;
        // 0 or below falls through.
        if (mapApi.data().getSelectedPropertyId() > 0) {
            onPropertyShown(true);
            return;
        }
        if (showPropertyList()) return;
        // Each view change inside this callback is posted to the root view, which runs it on the
        // main thread.
        coreApi.properties().getInfos(infos -> {
            // Taken with findFirst over the map's values, so which property counts as first
            // follows that map's iteration order. A null or empty map shows err_calvitia_init.
            PropertyInfo first = infos == null ? null : infos.values().stream().findFirst().orElse(null);
            if (first == null) {
                mBinding.getRoot().post(() -> showInitError(getString(R.string.err_calvitia_init)));
                return;
            }
            mBinding.getRoot().post(() -> viewModel.setStartupProgressMessage(getString(R.string.loading_property)));
            // The completion is posted too, and onPropertyShown returns early if the binding is
            // still missing.
            mapDownloadUtil.downloadAndSelectProperty(first.getPropertyId(),
                    isSuccess -> mBinding.getRoot().post(() -> onPropertyShown(isSuccess)));
        });
    }

    private void onPropertyShown(boolean isSuccess) {
        // Reached from posted callbacks and observers, so it checks the binding before touching
        // views.
        if (mBinding == null) {
            return;
        }
        if (!isSuccess) {
            showInitError(getString(R.string.err_property_download));
            return;
        }
        // The completion text is still set in the view model before the startup text view is
        // hidden, so any other observer of that message sees it.
        viewModel.setStartupProgressMessage(getString(R.string.loading_property_complete));
        viewModel.setMainScreenLoadingProgress(View.GONE);
        mBinding.tvStartupMessage.setVisibility(View.GONE);
    }

    /**
     * Shows the error in place of the startup message and ends the main loading progress. The
     * message may come from PropertyListInitResult or from a string resource.
     */
    private void showInitError(String message) {
        if (mBinding == null) {
            return;
        }
        mBinding.tvInitError.setText(message);
        mBinding.tvInitError.setVisibility(View.VISIBLE);
        mBinding.tvStartupMessage.setVisibility(View.GONE);
        viewModel.setMainScreenLoadingProgress(View.GONE);
    }

    /**
     * Keeps the tag list and the floor selector in step with the selection. Building and entity
     * changes are handled by the listener added in setupDetails.
     */
    private final MapSelectionChangeListener selectionChangeListener = new MapSelectionChangeListener() {
        @Override
        public void onPropertySelectionChange(int oldPropertyId, int newPropertyId) {
            // Tags are fetched per property, so a new property needs a new fetch.
            refreshTags();
        }

        @Override
        public void onBuildingSelectionChange(int oldBuildingId, int oldPropertyId, int newBuildingId) {
        }

        @Override
        public void onFloorSelectionChange(int oldFloorId, int oldBuildingId, int newFloorId) {
            // Redraws the selector so that the newly shown floor is the selected one.
            showFloors();
        }

        @Override
        public void onEntitySelectionChange(Entity entity) {
        }
    };

    // region Providers handed in by the map UI API

    public void setAlertProvider(MapUiApi.AlertProvider alertProvider) {
        // May be called before or after the view exists; the providers are read only when a child
        // screen asks.
        this.alertProvider = alertProvider;
    }

    public void setLocationShareProvider(MapUiApi.LocationShareProvider locationShareProvider) {
        this.locationShareProvider = locationShareProvider;
    }

    public void setFeedProvider(CoreApi.FeedProvider feedProvider) {
        this.feedProvider = feedProvider;
    }

    public void setSearchListener(SearchListener searchListener) {
        // Passed to each search dialog when it opens, so a listener set later applies only to
        // searches opened after that.
        this.searchListener = searchListener;
    }

    // The screens over the map ask it for alerts and campaign feeds: it answers through the
    // providers it was given (none given: no alerts, no feeds).

    @Override
    public boolean hasAlerts(Entity entity) {
        // Without a provider, no entity has alerts.
        return alertProvider != null && alertProvider.hasAlerts(entity);
    }

    @Override
    public Fragment getEntityAlertListFragment(Entity entity) {
        // Without a provider this returns null, meaning there is no alert list screen to show.
        return alertProvider == null ? null : alertProvider.getEntityAlertListFragment(entity);
    }

    @Override
    public void createAlertListPartialFragment(List<Integer> routeAlerts, Consumer<Fragment> callback) {
        // Without a provider the callback is never called, so a caller must not wait on it.
        if (alertProvider != null) {
            alertProvider.createAlertListPartialFragment(routeAlerts, callback);
        }
    }

    @Override
    public void displayAlertListDialog(List<Integer> alertIds, FragmentManager fragmentManager, Consumer<MercatorZone> onZone) {
        if (alertProvider != null) {
            // Without a provider, no dialog opens and onZone is never called.
            alertProvider.displayAlertListDialog(alertIds, fragmentManager, onZone);
        }
    }

    @Override
    public void setFeedView(Context context, Entity entity, Consumer<Entity> onEntitySelected,
                            Consumer<RecyclerView.Adapter<?>> onFeedView) {
        // Without a feed provider, onFeedView is never called and the entity shows no feed.
        if (feedProvider != null) {
            feedProvider.setFeedView(context, entity, onEntitySelected, onFeedView);
        }
    }

    @Override
    public void getFeedByPropertyCampaignId(int propertyId, String campaignId, Consumer<Feed> result) {
        // Without a feed provider, result is never called.
        if (feedProvider != null) {
            feedProvider.getFeedByPropertyCampaignId(propertyId, campaignId, result);
        }
    }

    @Override
    public void performActionOnFeed(int propertyId, String campaignId, Consumer<Entity> result) {
        // Without a feed provider, result is never called and no action happens.
        if (feedProvider != null) {
            feedProvider.performActionOnFeed(propertyId, campaignId, result);
        }
    }

    // endregion

    // region Choosing a spot on the map

    /**
     * Lets the user pan the map to a spot; the callback gets the spot, or null when cancelled.
     */
    public void chooseMercatorZone(Consumer<MercatorZone> choiceSelectedCallback) {
        // The cancel path passes null, so every caller must treat null as "nothing chosen". The
        // listener goes through showChooseUserPosition, which wraps it together with the controls'
        // saved visibilities.
        showChooseUserPosition(new ChooseUserPositionFragment.Listener() {
            @Override
            public void onUserPositionSet(MercatorZone mercatorZone) {
                choiceSelectedCallback.accept(mercatorZone);
            }

            @Override
            public void onCancel() {
                choiceSelectedCallback.accept(null);
            }
        });
    }

    void showChooseUserPosition(ChooseUserPositionFragment.Listener listener) {
        // The visibilities are read before the loop below hides the controls, in the order the
        // constructor takes them. Reading them afterwards would record GONE for all six.
        UserPositionListener restoring = new UserPositionListener(this, listener,
                mBinding.speechChkBox.getVisibility(), mBinding.ibMapOptions.getVisibility(),
                mBinding.mapTags.getVisibility(), mBinding.assistedPositioningBtn.getVisibility(),
                mBinding.btnSearch.getVisibility(), mBinding.btnAlertsMapNew.getVisibility());
        // Only these six controls are hidden while the spot is chosen; the floor selector and the
        // tag list button are not touched here.
        for (View control : new View[]{mBinding.speechChkBox, mBinding.ibMapOptions, mBinding.mapTags,
                mBinding.assistedPositioningBtn, mBinding.btnSearch, mBinding.btnAlertsMapNew}) {
            control.setVisibility(View.GONE);
        }
        // closePanels uses detailSheetBehavior, so this works only after setupDetails has run.
        closePanels();
        ChooseUserPositionFragment fragment = ChooseUserPositionFragment.newInstance(false);
        fragment.setCallback(restoring);
        // Added to the back stack under the same tag it is added with, so onBackPressed matches it
        // with the top entry's name and pops it.
        getChildFragmentManager().beginTransaction()
                .add(R.id.mapChildContainer, fragment, ChooseUserPositionFragment.TAG)
                .addToBackStack(ChooseUserPositionFragment.TAG)
                .commit();
    }

    @Override
    public void showCenterMercatorPin(boolean isShowPin) {
        // With isShowPin, the pin goes to the camera's current focus zone; false passes null,
        // which clears the pin.
        mapApi.mapView().customPlot().setMapPin(isShowPin ? mapApi.mapView().camera().getMapFocusZone() : null);
    }

    // endregion

    // region Tags of the public tags API

    public void setCustomTag(Tag tag) {
        // A null tag clears the pin. The same single custom pin is used by the centre pin, the map
        // overlay detail and the unknown spot, so each of them replaces whichever was set before.
        mapApi.mapView().customPlot().setMapPin(tag == null ? null : tag.toMercatorZone());
    }

    public void showAllCustomTagsOnMap(boolean display) {
        // Only sets the flag; the observer in setupSavedRoutesAndTags then refetches the tags, and
        // pins show only while the tag UI is also on.
        viewModel.setTagsMapPinsVisibilityLiveData(display);
    }

    public void createCustomTag(TagInfo tagInfo, MercatorZone zone, Consumer<Tag> callback) {
        // Tags made here are always of TAG_TYPE_DEFAULT, titled with the tag name and placed at
        // the given zone, with the icon and size copied from tagInfo.
        Tag tag = new Tag(Tag.TAG_TYPE_DEFAULT, tagInfo.getTagName(), zone);
        tag.setTagIconId(tagInfo.getTagIconId());
        tag.setTagIconSize(tagInfo.getTagIconSize());
        // Wrapped by refreshingTags, so the tag list and pins are refreshed after the store
        // answers.
        TagsRepository.getInstance(requireContext()).upsert(tag, refreshingTags(callback));
    }

    public void updateCustomTag(TagInfo tagInfo, Consumer<Tag> callback) {
        TagsRepository repository = TagsRepository.getInstance(requireContext());
        // An unknown id answers null and writes nothing. Otherwise only the title, icon id and
        // icon size are copied onto the stored tag, which keeps its type and zone.
        repository.fetchTagById(tagInfo.getTagId(), tag -> {
            if (tag == null) {
                callback.accept(null);
                return;
            }
            tag.setTitle(tagInfo.getTagName());
            tag.setTagIconId(tagInfo.getTagIconId());
            tag.setTagIconSize(tagInfo.getTagIconSize());
            repository.upsert(tag, refreshingTags(callback));
        });
    }

    public void deleteCustomTag(int tagId, Consumer<Tag> callback) {
        TagsRepository repository = TagsRepository.getInstance(requireContext());
        repository.fetchTagById(tagId, tag -> {
            if (tag == null) {
                callback.accept(null);
                return;
            }
            // The store reports a boolean; the caller gets the removed tag on success, and null on
            // failure or for an unknown id.
            repository.removeTag(tag, refreshingTags(removed -> callback.accept(removed ? tag : null)));
        });
    }

    public void deleteCustomTags(ArrayList<Integer> tagIds, Consumer<Boolean> callback) {
        // The store's boolean goes back to the caller unchanged, after a refresh has been posted.
        TagsRepository.getInstance(requireContext()).removeTags(tagIds, refreshingTags(callback));
    }

    public void requestAllCustomsTags(Consumer<List<Tag>> callback) {
        // Only reads, so no refresh follows.
        TagsRepository.getInstance(requireContext()).fetchTags(callback);
    }

    /** The callback of a change through the API, after which the tag list and pins show the store again. */
    private <T> Consumer<T> refreshingTags(Consumer<T> callback) {
        // The refresh is posted to the main thread, and then the caller's callback runs at once on
        // the thread the store answered on. So the caller usually hears the result before the list
        // and pins change.
        return result -> {
            onMain(this::refreshTags);
            callback.accept(result);
        };
    }

    // endregion

    // region Events of the map UI API

    public void processArguments(Bundle bundle) {
        // Only the arbitrary location is read from the bundle; nothing else in it is used.
        showArbitraryLocation(bundle);
    }

    public void processRoutePreview(RoutingResponse routingResponse) {
        // The response is stored before the preview is requested, so the preview finds it when it
        // opens.
        viewModel.setLastRoutingResponseLiveData(routingResponse);
        viewModel.showRoutePreview();
    }

    /**
     * @return true when the search, the sheet or a screen over the map was closed, the topmost first;
     * false while the Save sheet is open (it handles Back itself)
     */
    public boolean onBackPressed() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // While the Save sheet is present, Back is left to it, even if a search, the sheet or
        // another screen is open too.
        if (fragmentManager.findFragmentById(R.id.saveRouteContainer) != null) {
            return false;
        }
        Fragment search = fragmentManager.findFragmentByTag(SearchDialogFragment.TAG);
        Fragment screen = fragmentManager.findFragmentById(R.id.mapChildContainer);
        // One thing is closed per press, in this order: the search dialog, then the detail sheet,
        // then the screen in mapChildContainer.
        if (search != null) {
            ((SearchDialogFragment) search).dismissAllowingStateLoss();
        } else if (detailSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED
                || detailSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            // Hiding the sheet also removes its content, through the callback added in
            // setupDetails.
            detailSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (screen == null) {
            // Nothing of this fragment's own is open, so the caller handles Back itself.
            return false;
        } else if (fragmentManager.getBackStackEntryCount() > 0 && screen.getTag() != null && screen.getTag()
                .equals(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName())) {
            fragmentManager.popBackStackImmediate();
        } else {
            // Screens added without a back stack entry, such as the itinerary, a route preview or
            // an arbitrary location, are removed directly.
            fragmentManager.beginTransaction().remove(screen).commit();
        }
        return true;
    }

    // endregion

    // region Details: entity sheet, POI screen, map overlay, unknown spot, property and building info

    /** How far from a long-pressed spot a place may be to count as pressed, in metres. */
    private static final double SPOT_REACH_METRES = 10;

    /**
     * Created in setupDetails; every method that sets the sheet's state or peek height needs that
     * to have run first.
     */
    private BottomSheetBehavior<FrameLayout> detailSheetBehavior;
    /**
     * Non-null exactly while the property info panel is shown, because togglePropertyInfo commits
     * with commitNow and sets or clears it alongside.
     */
    private PropertyInfoFragment propertyInfoFragment;

    /**
     * A place selected on the map (by search, a link or the API) opens its sheet; a long press on
     * the map opens the POI screen of the place under the map's centre, or the unknown spot.
     */
    private void setupDetails() {
        detailSheetBehavior = BottomSheetBehavior.from(mBinding.detailSheet);
        // Starts hidden; showInDetailSheet collapses it to peek height whenever content is placed
        // in it.
        detailSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        detailSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The sheet's content is found by its container id. This callback fires for state
                // changes set in code as well as for drags.
                Fragment detail = getChildFragmentManager().findFragmentById(R.id.detailSheet);
                boolean expanded = newState == BottomSheetBehavior.STATE_EXPANDED;
                // Hiding removes the content. commitAllowingStateLoss keeps this from throwing if
                // the sheet hides after the state was saved.
                if (newState == BottomSheetBehavior.STATE_HIDDEN && detail != null) {
                    getChildFragmentManager().beginTransaction().remove(detail).commitAllowingStateLoss();
                } else if (expanded || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    // Only content that already has a view gets onExpand or onCollapse. Dragging
                    // and settling states change nothing.
                    if (detail instanceof EntityDetailFragment && detail.getView() != null) {
                        if (expanded) ((EntityDetailFragment) detail).onExpand(); else ((EntityDetailFragment) detail).onCollapse();
                    } else if (detail instanceof PointOfInterestFragment && detail.getView() != null) {
                        if (expanded) ((PointOfInterestFragment) detail).onExpand(); else ((PointOfInterestFragment) detail).onCollapse();
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        // A second selection listener, separate from selectionChangeListener. It keeps the
        // property info panel current and opens the entity sheet.
        MapSelectionChangeListener detailsListener = new MapSelectionChangeListener() {
            @Override
            public void onPropertySelectionChange(int oldPropertyId, int newPropertyId) {
                updatePropertyInfo();
            }

            @Override
            public void onBuildingSelectionChange(int oldBuildingId, int oldPropertyId, int newBuildingId) {
                updatePropertyInfo();
            }

            @Override
            public void onFloorSelectionChange(int oldFloorId, int oldBuildingId, int newFloorId) {
                updatePropertyInfo();
            }

            @Override
            public void onEntitySelectionChange(Entity entity) {
                if (entity != null) {
                    // Only a non-null selection opens the sheet; clearing the selection leaves the
                    // sheet as it is.
                    showEntityDetail(entity, false);
                }
            }
        };
        mapApi.data().addMapSelectionChangeListener(detailsListener);
        // The view lifecycle's ON_DESTROY comes when the view is destroyed, so this listener lives
        // exactly as long as the view, like the one removed in onDestroyView.
        getViewLifecycleOwner().getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                mapApi.data().removeMapSelectionChangeListener(detailsListener);
            }
        });
        viewModel.getShowMapOverlayDetailEvent().observe(getViewLifecycleOwner(), event -> {
            MapOverlayItem item = event.get();
            // A null item from get() opens nothing.
            if (item != null) {
                showMapOverlayDetail(item);
            }
        });
        mBinding.btnPropertyInfo.setOnClickListener(v -> togglePropertyInfo());
        // A long press anywhere on the fragment's root counts as a long press on the map; the
        // return value tells whether it was handled.
        mBinding.getRoot().setOnLongClickListener(v -> onMapLongPress());
    }

    /** The entity's sheet, or with poiScreen its POI screen; an open one of either shows the entity. */
    private void showEntityDetail(Entity entity, boolean poiScreen) {
        // Set before any fragment is created, because the entity sheet is made without arguments
        // and must find the entity already in the view model.
        viewModel.setShowSelectedEntityDetailLiveData(entity);
        Fragment detail = getChildFragmentManager().findFragmentById(R.id.detailSheet);
        if (poiScreen) {
            // With poiScreen, whatever is in the sheet is always replaced, even an open POI
            // screen, by one built for this entity.
            showInDetailSheet(PointOfInterestFragment.newInstance(entity));
        } else if (!(detail instanceof EntityDetailFragment || detail instanceof PointOfInterestFragment)) {
            showInDetailSheet(EntityDetailFragment.newInstance());
        }
    }

    private void showInDetailSheet(Fragment fragment) {
        // replace rather than add, so the sheet holds one content fragment. It then collapses to
        // peek height from any state, even from expanded.
        getChildFragmentManager().beginTransaction().replace(R.id.detailSheet, fragment).commitAllowingStateLoss();
        detailSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void showMapOverlayDetail(MapOverlayItem item) {
        // The detail calls back on its onResume and onStop, so the pin is set while the detail is
        // resumed and cleared once it stops.
        showInDetailSheet(MapOverlayDetailFragment.newInstance(item, new MapOverlayDetailFragment.Listener() {
            @Override
            public void onResume() {
                mapApi.mapView().customPlot().setMapPin(item.getMercatorZone());
            }

            @Override
            public void onStop() {
                mapApi.mapView().customPlot().setMapPin(null);
            }
        }));
    }

    private void showSelectedUnknown(MercatorZone spot) {
        // The spot is stored for SelectedUnknownFragment to read, and is pinned before that
        // fragment is shown.
        viewModel.setUnknownSpot(spot);
        mapApi.mapView().customPlot().setMapPin(spot);
        showInDetailSheet(new SelectedUnknownFragment());
    }

    /** The nearest place within reach of the spot under the map's centre, on its floor. */
    private boolean onMapLongPress() {
        // The spot is the camera's focus zone, not the touched point; with no focus zone the long
        // press is left unhandled.
        MercatorZone spot = mapApi.mapView().camera().getMapFocusZone();
        if (spot == null) {
            return false;
        }
        // The candidates are the located zones of every search entity in the spot's property, on
        // the same building and floor. The nearest one is taken first and only then checked
        // against SPOT_REACH_METRES. For example, if the nearest zone is 12 m away, nothing is
        // found, even when other zones exist farther off.
        coreApi.properties().getSearchEntityListByPropertyId(spot.getPropertyId(), searchEntities -> {
            EntityZone place = searchEntities == null ? null : searchEntities.stream()
                    .flatMap(searchEntity -> searchEntity.getEntityZones().stream())
                    .filter(zone -> zone.getLocation() != null && zone.getBuildingId() == spot.getBuildingId()
                            && zone.getFloorId() == spot.getFloorId())
                    .min(Comparator.comparingDouble(zone -> coreApi.utilities().getDistance(zone.getLocation(), spot)))
                    .filter(zone -> coreApi.utilities().getDistance(zone.getLocation(), spot) <= SPOT_REACH_METRES)
                    .orElse(null);
            if (place == null) {
                mBinding.getRoot().post(() -> showSelectedUnknown(spot));
                return;
            }
            // The zone is looked up as an entity. A null entity falls back to the unknown spot,
            // and both outcomes are posted to the root view before touching the UI.
            coreApi.properties().getEntity(place, entity -> mBinding.getRoot().post(() -> {
                if (entity != null) showEntityDetail(entity, true); else showSelectedUnknown(spot);
            }));
        });
        // Returns true at once, before the lookup ends, so the press is consumed whatever is
        // found.
        return true;
    }

    /** A screen that opens over the map takes the place of the sheet, the property info and the tag list that opened it. */
    private void closePanels() {
        // The hidden sheet loses its content through its callback. The tag list is only hidden,
        // and its contents stay.
        detailSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mBinding.rvTagList.setVisibility(View.GONE);
        // If the panel is open, toggling removes it and clears the field; a closed panel is left
        // alone.
        if (propertyInfoFragment != null) {
            togglePropertyInfo();
        }
    }

    private void togglePropertyInfo() {
        if (propertyInfoFragment != null) {
            // commitNow applies the change before returning, so the field always matches what is
            // on screen.
            getChildFragmentManager().beginTransaction().remove(propertyInfoFragment).commitNow();
            propertyInfoFragment = null;
            return;
        }
        // The panel's callback opens the itinerary through the view model.
        propertyInfoFragment = PropertyInfoFragment.newInstance(viewModel::showItinerary);
        getChildFragmentManager().beginTransaction().replace(R.id.propertyInfoContainer, propertyInfoFragment).commitNow();
        // requireView works here only because the commit above was immediate; a click on the panel
        // opens the building info.
        propertyInfoFragment.requireView().setOnClickListener(v -> showBuildingInfo());
        // Filled at once, then kept current by detailsListener on every property, building or
        // floor change.
        updatePropertyInfo();
    }

    /** The names of the selected property, building and floor in the property info. */
    private void updatePropertyInfo() {
        SelectedLocation location = mapApi.data().getSelectedLocation();
        // No property info, or no open panel, leaves the panel's text as it was.
        PropertyInfo property = coreApi.properties().getInfo(location.getPropertyId());
        if (propertyInfoFragment == null || property == null) {
            return;
        }
        // For property, building and floor alike, the long name is used and the short name stands
        // in when the long one is null.
        String propertyName = property.getLongName() != null ? property.getLongName() : property.getShortName();
        BuildingInfo building = property.getBuildingInfos().get(location.getBuildingId());
        FloorInfo floor = building == null ? null : building.getFloorInfo(location.getFloorId());
        // With no building, only the property name is shown. With a building but an unknown floor,
        // the property and building names are shown.
        if (building == null) {
            propertyInfoFragment.updateWithPropertyInfo(propertyName);
            return;
        }
        String buildingName = building.getLongName() != null ? building.getLongName() : building.getShortName();
        if (floor == null) {
            propertyInfoFragment.updateWithBuildingInfo(propertyName, buildingName);
        } else {
            propertyInfoFragment.updateWithFloorInfo(propertyName, buildingName,
                    floor.getLongName() != null ? floor.getLongName() : floor.getShortName());
        }
    }

    private void showBuildingInfo() {
        // Uses the selected building; the dialog opens only while the panel exists, since it is
        // handed the panel.
        BuildingInfo building = coreApi.buildings().getBuildingInfo(mapApi.data().getSelectedLocation().getBuildingId());
        if (building != null && propertyInfoFragment != null) {
            MapBuildingInfoFragment.newInstance(building, propertyInfoFragment).show(getChildFragmentManager(), "MapBuildingInfoFragment");
        }
    }

    @Override
    public void expandEntityDetailView() {
        detailSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void collapseEntityDetailView() {
        detailSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public void setCollapsedEntityDetailViewHeight(int heightDp) {
        // The listener gives a height in dp and BottomSheetBehavior takes pixels, so the value is
        // converted with the current context.
        detailSheetBehavior.setPeekHeight(UnitsConverter.dpToPx(heightDp, requireContext()));
    }

    @Override
    public void setBottomSheetDraggable(boolean isDraggable) {
        // With dragging off, the user cannot drag the sheet, but code can still set its state.
        detailSheetBehavior.setDraggable(isDraggable);
    }

    @Override
    public void showErrorDialogDueToBlockingAlerts(List<Integer> alertIds) {
        // A null list counts as zero alerts. The count both picks the plural form and fills its
        // placeholder.
        int count = alertIds == null ? 0 : alertIds.size();
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.alerts)
                .setMessage(getResources().getQuantityString(R.plurals.x_alerts_associated_with_this_route, count, count))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** The chosen spot becomes the user's position; then the screen opens again (the itinerary, or the entity's). */
    @Override
    public void onShowChooseMercatorThenLaunchFragment(Class<? extends Fragment> fragmentClass) {
        // The entity is read before the sheet hides and the choice starts, so the reopened screen
        // shows this entity even if the selection changes while the spot is chosen.
        Entity entity = viewModel.getShowSelectedEntityDetailLiveData().getValue();
        detailSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        chooseMercatorZone(zone -> {
            // Cancelling (null) reopens nothing. For a chosen spot, the cast on the next line
            // requires coreApi to be a CalvitiaCoreApi.
            if (zone == null) {
                return;
            }
            ((CalvitiaCoreApi) coreApi).assistedPositioning().setAssistPosSelectedCurrentLocation(AssistPosInputType.kUser, zone);
            // Classes are compared by identity, not as subtypes. Only these exact classes reopen a
            // screen; any other class only sets the position.
            if (fragmentClass == ItineraryFragment.class) {
                viewModel.showItinerary();
            } else if (entity != null && (fragmentClass == PointOfInterestFragment.class || fragmentClass == EntityDetailFragment.class)) {
                showEntityDetail(entity, fragmentClass == PointOfInterestFragment.class);
            }
        });
    }

    // endregion

    // region Search

    private void setupSearch() {
        // -1 opens a plain search, whose result selects on the map.
        mBinding.btnSearch.setOnClickListener(v -> showSearch(-1));
        viewModel.getShowChooseDestinationSearchEvent().observe(getViewLifecycleOwner(), event -> {
            Integer index = event.get();
            // The index is the itinerary stop that this search will fill.
            if (index != null) {
                showSearch(index);
            }
        });
    }

    /** @param destinationIndex the itinerary stop that the search picks, or -1 to select on the map */
    private void showSearch(int destinationIndex) {
        // destinationIndex >= 0 switches the dialog into destination mode. For example, 0 fills
        // the first stop and -1 gives a plain search.
        SearchDialogFragment dialog = SearchDialogFragment.newInstance(mapApi.data().getSelectedPropertyId(),
                destinationIndex >= 0, destinationIndex);
        // May be null if no listener was set through the API.
        dialog.setSearchListener(searchListener);
        // The tag is how onBackPressed finds and dismisses it.
        dialog.show(getChildFragmentManager(), SearchDialogFragment.TAG);
    }

    // endregion

    // region Floors, map options and my position

    private FloorSelectorManager floorSelectorManager;
    /** Until the first position is drawn: it selects the user's property, then stops listening. */
    private final CoreApi.Location.PositionChangeListener firstPositionListener = this::onFirstPosition;
    /** After the first position: a position on another floor than the one shown asks to show it. */
    private final CoreApi.Location.PositionChangeListener floorChangeListener =
            position -> mBinding.getRoot().post(() -> askToShowFloor(position));
    /**
     * False until the first position has been plotted and its floor shown; until then, no floor
     * question is asked.
     */
    private boolean firstPositionFollowed;
    /** The floor the user said No to; asked again only once the position has been on another floor. */
    private int declinedFloorId;

    private void setupMapControls() {
        PreferenceManager preferences = PreferenceManager.getInstance(requireContext());
        // The saved style and perspective are applied before the controls are wired, so the map
        // opens as it was last left.
        mapApi.mapView().config().setMapStyle(preferences.getMapTypeOption());
        mapApi.mapView().config().setMapPerspective(preferences.getMapPerspective());

        // The selector's callback switches to the picked floor, in that floor's own building.
        floorSelectorManager = new FloorSelectorManager(requireContext(), getViewLifecycleOwner(), mBinding.floorSelectorGroup,
                mBinding.floorSelectorUp, mBinding.floorSelectorDown, mBinding.floorSelector,
                (fromFloor, toFloor) -> mapApi.data().switchFloor(toFloor.getBuildingId(), toFloor.getFloorId()));
        // Filled once now; selectionChangeListener keeps it current on floor changes.
        showFloors();
        mBinding.btnFloorList.setOnClickListener(v -> showFloorChooser());

        mBinding.ibMapOptions.setOnClickListener(v -> {
            // A new popup is built on each click. Each choice is saved in preferences and applied
            // to the map at once.
            MapThemesPopup popup = new MapThemesPopup(mapApi, requireContext());
            popup.setListener(new MapThemesPopupListener() {
                @Override
                public void onMapTypeSelected(int mapType) {
                    preferences.setMapTypeOption(mapType);
                    mapApi.mapView().config().setMapStyle(mapType);
                }

                @Override
                public void onMapPerspectiveSelected(int mapPerspective) {
                    preferences.setMapPerspective(mapPerspective);
                    mapApi.mapView().config().setMapPerspective(mapPerspective);
                }
            });
            popup.showAsDropDown(v);
        });

        // Pins are shown unless hidden (the value starts as true).
        mBinding.mapTags.setOnClickListener(v -> viewModel.setTagsMapPinsVisibilityLiveData(
                Boolean.FALSE.equals(viewModel.getTagsMapPinsVisibilityLiveData().getValue())));
        // Only FALSE dims the button (alpha 0.4); TRUE and null draw it fully.
        viewModel.getTagsMapPinsVisibilityLiveData().observe(getViewLifecycleOwner(),
                visible -> mBinding.mapTags.setAlpha(Boolean.FALSE.equals(visible) ? 0.4f : 1f));

        // The position button opens a small popup of two choices instead of acting directly.
        mBinding.assistedPositioningBtn.setOnClickListener(this::showLocationPopup);

        // Both listeners are removed when the view lifecycle is destroyed, whatever state they are
        // in by then.
        coreApi.locations().addPositionChangeListener(firstPositionListener);
        coreApi.locations().addPositionChangeListener(floorChangeListener);
        getViewLifecycleOwner().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                coreApi.locations().removePositionChangeListener(firstPositionListener);
                coreApi.locations().removePositionChangeListener(floorChangeListener);
            }
        });
    }

    /** The floors of the selected building, with the shown one selected; hidden when none is. */
    private void showFloors() {
        // Passes the property info, which may be null, together with the selected building and
        // floor; the manager decides which floors to list.
        SelectedLocation selected = mapApi.data().getSelectedLocation();
        floorSelectorManager.setFloors(coreApi.properties().getInfo(selected.getPropertyId()),
                selected.getBuildingId(), selected.getFloorId());
    }

    private void showFloorChooser() {
        // With no building selected or known, nothing opens.
        BuildingInfo building = coreApi.buildings().getBuildingInfo(mapApi.data().getSelectedLocation().getBuildingId());
        if (building == null) {
            return;
        }
        // Keyed by floor id. Since this is a HashMap, its iteration order need not follow
        // getOrderedFloorInfos, and a repeated floor id keeps the later floor.
        Map<Integer, FloorInfo> floors = new HashMap<>();
        building.getOrderedFloorInfos().forEach(floor -> floors.put(floor.getFloorId(), floor));
        FloorChooserDialog.newInstance(floors, floor -> mapApi.data().switchFloor(floor.getBuildingId(), floor.getFloorId()))
                .show(getChildFragmentManager(), FloorChooserDialog.TAG);
    }

    /** The position button's choices: go to my location, or set it by hand on the map. */
    private void showLocationPopup(View anchor) {
        ConstraintLayout myLocation = new FloatingCircularSubItem(requireContext(),
                new FloatingCircularSubItemModel(R.drawable.ic_my_position, getString(R.string.my_location))).build();
        ConstraintLayout setPosition = new FloatingCircularSubItem(requireContext(),
                new FloatingCircularSubItemModel(R.drawable.ic_set_position, getString(R.string.set_my_position))).build();
        // The popup gets the two items in this order: my location first, set position second.
        FCBLocationPopupFloating popup = new FCBLocationPopupFloating(requireContext(), Arrays.asList(myLocation, setPosition));
        popup.setListener(viewId -> {
            // The clicked row is told apart by view id: only the set-position item's id chooses a
            // spot, and every other id shows my location.
            if (viewId == setPosition.getId()) {
                chooseMercatorZone(zone -> {
                    // Here the core API is checked before the cast; with another CoreApi, the
                    // chosen spot is dropped.
                    if (zone != null && coreApi instanceof CalvitiaCoreApi) {
                        ((CalvitiaCoreApi) coreApi).assistedPositioning().setAssistPosSelectedCurrentLocation(AssistPosInputType.kUser, zone);
                    }
                });
            } else {
                showMyLocation();
            }
        });
        popup.show(anchor);
    }

    private void showMyLocation() {
        Position position = coreApi.locations().getLastKnownPosition();
        // Without a last known position, a dialog tells the user that positioning is unavailable,
        // and the map stays where it is.
        if (position == null) {
            MapPositioningUnavailableDialog.newInstance().show(getChildFragmentManager(), MapPositioningUnavailableDialog.class.getSimpleName());
            return;
        }
        // The floor switch comes before following starts, so the map already shows the position's
        // building and floor.
        mapApi.data().switchFloor(position.getBuildingId(), position.getFloorId());
        mapApi.getCalvitiaMapManager().startFollowingUser();
    }

    private void onFirstPosition(Position position) {
        // Once the property is plotted, the map switches to the position's building and floor.
        // Only from then on can floor questions be asked, through firstPositionFollowed.
        mapApi.data().selectPropertyAndDrawIfNeeded(position.getPropertyId(), new RemoveOnPlotListener(this, () -> {
            mapApi.data().switchFloor(position.getBuildingId(), position.getFloorId());
            firstPositionFollowed = true;
        }, firstPositionListener));
    }

    /** The timed question whether to show the user's floor (one at a time); Yes or its timeout switches to it. */
    private void askToShowFloor(Position position) {
        int floorId = position.getFloorId();
        // A decline holds only while reports stay on the declined floor. For example, after
        // declining floor 3, a report on floor 4 resets it to 0, so a later report on 3 asks
        // again.
        if (floorId != declinedFloorId) {
            declinedFloorId = 0;
        }
        FragmentManager fragments = getChildFragmentManager();
        // No question is asked before the first position was followed, for the declined floor, for
        // the floor already shown, after the state is saved (showNow would throw), or while a
        // question is already open.
        if (!firstPositionFollowed || floorId == declinedFloorId || floorId == mapApi.data().getSelectedLocation().getFloorId()
                || fragments.isStateSaved() || fragments.findFragmentByTag(TimerConfirmationFragment.TAG) != null) {
            return;
        }
        BuildingInfo building = coreApi.buildings().getBuildingInfo(position.getBuildingId());
        FloorInfo floor = building == null ? null : building.getFloorInfo(floorId);
        // An unknown building or floor asks nothing.
        if (floor == null) {
            return;
        }
        // The question names the floor and the building by their long names.
        TimerConfirmationFragment question = TimerConfirmationFragment.newInstance(
                getString(R.string.change_floor_question, floor.getLongName(), building.getLongName()),
                getString(R.string.yes), getString(R.string.no));
        question.setListener(new TimerConfirmationFragment.Listener() {
            @Override
            public void onResponsePositive() {
                // Switches within the position's building, not the selected one.
                mapApi.data().switchFloor(building.getBuildingId(), floorId);
            }

            @Override
            public void onResponseNegative() {
                declinedFloorId = floorId;
            }

            @Override
            public void onResponseTimeoutPositive() {
                onResponsePositive();
            }
        });
        // showNow commits at once, so the tag lookup above finds this question on the next report,
        // and no second one opens.
        question.showNow(fragments, TimerConfirmationFragment.TAG);
    }

    // endregion

    // region Deep links and the property list

    private void observeDeeplinks() {
        viewModel.getShowDeeplinkMapEvent().observe(getViewLifecycleOwner(), event -> {
            if (event.get() != null) {
                // Pops every back stack entry. Screens added without one, such as the itinerary,
                // stay, and startup is then treated as done.
                getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                onPropertyShown(true);
            }
        });
    }

    /** With property-list selection on, the user picks the property in the list; false when it is off. */
    private boolean showPropertyList() {
        if (!UiParams.enablePropertyListSelection) {
            // Off: the caller goes on to download the first property.
            return false;
        }
        SimplePropertyListFragment list = new SimplePropertyListFragment();
        list.setMapDataSelectionListener(() -> {
            // A selection pops the list and everything stacked above it, then ends startup as
            // shown.
            getChildFragmentManager().popBackStack(SimplePropertyListFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            onPropertyShown(true);
        });
        getChildFragmentManager().beginTransaction()
                .add(R.id.mapChildContainer, list, SimplePropertyListFragment.TAG)
                .addToBackStack(SimplePropertyListFragment.TAG)
                .commit();
        // The list takes the place of the startup message and loading progress at once.
        mBinding.tvStartupMessage.setVisibility(View.GONE);
        viewModel.setMainScreenLoadingProgress(View.GONE);
        return true;
    }

    // endregion

    // region Routing screens: itinerary, route options, preview, steps, navigation, arbitrary location

    private boolean routePreviewShown;
    /**
     * Set by the preview's and navigation's create and destroy callbacks; the map controls show
     * only while both are false.
     */
    private boolean navigationShown;

    private void setupRouting() {
        // The routing screens open only through this event, whose value is a screen tag.
        viewModel.getRoutingScreenEvent().observe(getViewLifecycleOwner(), this::onRoutingScreenEvent);
        viewModel.getErrorEventLiveData().observe(getViewLifecycleOwner(), event -> {
            // A null event or an already handled message shows nothing.
            String message = event == null ? null : event.get();
            if (message != null) {
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
        TextToSpeechHelper speech = TextToSpeechHelper.getInstance();
        // The check box starts from the stored speech preference and writes it back on every
        // change.
        mBinding.speechChkBox.setChecked(speech.isSpeechPreferenceEnabled(requireContext()));
        mBinding.speechChkBox.setOnCheckedChangeListener((button, isChecked) -> speech.setSpeechPreference(requireContext(), isChecked));
    }

    /**
     * Opens the routing screen that the view model asks for. A preview takes the place of the
     * itinerary, an arbitrary location and an earlier preview; navigation covers the preview until
     * it ends (and opens at once, so that it hears the navigation's first events); the step list
     * lies over the preview until back.
     */
    private void onRoutingScreenEvent(ConsumableEvents.Event<String> event) {
        String screen = event == null ? null : event.get();
        if (screen == null) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        // Route options is a dialog of its own; it closes no panels and leaves mapChildContainer
        // alone.
        if (RouteOptionsBSDialogFragment.TAG.equals(screen)) {
            new RouteOptionsBSDialogFragment().show(fragmentManager, screen);
            return;
        }
        // Every other screen first hides the sheet, the tag list and the property info.
        closePanels();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment preview = fragmentManager.findFragmentByTag(RoutePreviewFragment.TAG);
        if (ItineraryFragment.TAG.equals(screen)) {
            // An open preview gives way to the itinerary, and a second itinerary is not added
            // while one exists.
            if (preview != null) {
                transaction.remove(preview);
            }
            if (fragmentManager.findFragmentByTag(screen) == null) {
                transaction.add(R.id.mapChildContainer, ItineraryFragment.newInstance(), screen);
            }
        } else if (RoutePreviewFragment.TAG.equals(screen)) {
            // All removals and the new preview's add happen in the same transaction.
            for (String replaced : new String[]{ItineraryFragment.TAG, ArbitraryLocationFragment.TAG, RoutePreviewFragment.TAG}) {
                Fragment fragment = fragmentManager.findFragmentByTag(replaced);
                if (fragment != null) {
                    transaction.remove(fragment);
                }
            }
            transaction.add(R.id.mapChildContainer, RoutePreviewFragment.newInstance(), screen);
            // A replaced preview clears the shared route as it goes; the new one keeps the route it shows
            // and then learns whether it is stored.
            RouteData shared = viewModel.getSharedRouteData();
            // The route is read before the commit because the removed preview clears it.
            // runOnCommit puts it back once the transaction has run, so with shared route R, R is
            // read now, cleared by the old preview, then restored to R and checked.
            transaction.runOnCommit(() -> {
                viewModel.setSharedRouteData(shared);
                viewModel.checkRouteSaved(shared);
            });
        } else if (NavigationModeFragment.TAG.equals(screen)) {
            if (preview != null) {
                // hide rather than remove: the preview keeps its state under navigation, and
                // popping navigation's back stack entry shows it again.
                transaction.hide(preview);
            }
            transaction.add(R.id.mapChildContainer, NavigationModeFragment.newInstance(), screen).addToBackStack(screen);
            // navigation listens to the routing events from its first one on
            transaction.commit();
            // executePendingTransactions makes the navigation fragment exist before this method
            // returns.
            fragmentManager.executePendingTransactions();
            return;
        } else {
            // Any other tag opens the step list for the view model's current route index. It goes
            // on the back stack, so Back returns to what lies under it.
            transaction.add(R.id.mapChildContainer, StepsFragment.newInstance(viewModel.getStepsRouteIndex()), screen).addToBackStack(screen);
        }
        transaction.commit();
    }

    /** A location given in the arguments (as JSON) opens its screen. */
    private void showArbitraryLocation(Bundle bundle) {
        // A missing bundle or key does nothing.
        String json = bundle == null ? null : bundle.getString(ArbitraryLocation.ARG_ARBITRARY_LOCATION);
        if (json == null) {
            return;
        }
        // Gson maps the JSON onto ArbitraryLocation; malformed JSON throws JsonSyntaxException.
        viewModel.showArbitraryLocation(new Gson().fromJson(json, ArbitraryLocation.class));
        // Only one arbitrary-location screen is added; an open one gets the new location through
        // the view model.
        if (getChildFragmentManager().findFragmentByTag(ArbitraryLocationFragment.TAG) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.mapChildContainer, ArbitraryLocationFragment.newInstance(), ArbitraryLocationFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onRoutePreviewCreated() {
        routePreviewShown = true;
        // The controls follow both flags, so each create or destroy callback recomputes them.
        updateMapControlsForRouting();
    }

    @Override
    public void onRoutePreviewDestroyed() {
        routePreviewShown = false;
        updateMapControlsForRouting();
    }

    @Override
    public void onNavigationModeCreated() {
        navigationShown = true;
        updateMapControlsForRouting();
    }

    @Override
    public void onNavigationModeDestroyed() {
        navigationShown = false;
        updateMapControlsForRouting();
    }

    /** The map's own controls, and a tag detail under them, give way to the route preview and navigation panels. */
    private void updateMapControlsForRouting() {
        if (mBinding == null) {
            return;
        }
        // The controls hide while either flag is set. For example, navigation over a hidden
        // preview keeps both flags true, and ending navigation still leaves the controls hidden
        // while the preview remains.
        int visibility = routePreviewShown || navigationShown ? View.GONE : View.VISIBLE;
        mBinding.btnSearch.setVisibility(visibility);
        mBinding.ibMapOptions.setVisibility(visibility);
        // The tags button also needs the tag UI on; with it off, the button stays hidden whatever
        // the routing state.
        mBinding.mapTags.setVisibility(UiParams.enableTagUI.get() ? visibility : View.GONE);
        mBinding.assistedPositioningBtn.setVisibility(visibility);
        Fragment tagDetail = getChildFragmentManager().findFragmentByTag(TagDetailFragment.TAG);
        // Only the tag detail's view is hidden; the fragment itself stays.
        if (tagDetail != null && tagDetail.getView() != null) {
            tagDetail.getView().setVisibility(visibility);
        }
    }

    // endregion

    // region Saved routes and tags

    private final TagListAdapter tagListAdapter = new TagListAdapter(new TagListAdapter.TagListAdapterListener() {
        @Override
        public void onItemClick(Tag tag, int position) {
            // A row opens the tag's detail through the view model, after hiding the list.
            mBinding.rvTagList.setVisibility(View.GONE);
            viewModel.showTagDetail(tag.getId());
        }

        @Override
        public void onEditClicked(Tag tag, int adapterPosition) {
            editTag(tag);
        }

        @Override
        public void onDeleteClicked(Tag tag, int adapterPosition) {
            deleteTag(tag);
        }
    });

    private void setupSavedRoutesAndTags() {
        LifecycleOwner owner = getViewLifecycleOwner();
        // Each event opens the Save sheet in saveRouteContainer, replacing an open one; while it
        // is present, onBackPressed returns false.
        viewModel.getShowSaveRoutesEvent().observe(owner, event -> {
            RouteData routeData = event.get();
            if (routeData != null) {
                SaveRouteFragment fragment = SaveRouteFragment.Companion.newInstance(routeData);
                // Once the sheet closes, the preview's save button learns whether the route is stored.
                fragment.getLifecycle().addObserver((LifecycleEventObserver) (source, e) -> {
                    // Checked when the sheet is destroyed, whether the route was saved or the
                    // sheet was just closed.
                    if (e == Lifecycle.Event.ON_DESTROY) {
                        viewModel.checkRouteSaved(routeData);
                    }
                });
                // commit, not commitNow, so the sheet appears after this callback returns.
                getChildFragmentManager().beginTransaction().replace(R.id.saveRouteContainer, fragment).commit();
            }
        });
        viewModel.getShareRouteLinkEvent().observe(owner, event -> {
            String link = event.get();
            if (link != null) {
                DeeplinkUtil.shareDeepLink(requireContext(), link);
            }
        });
        viewModel.getCreateTagEvent().observe(owner, event -> {
            MercatorZone spot = event.get();
            if (spot != null) {
                // This fragment is passed as the creation dialog's listener, and the shared view
                // model goes with it.
                TagCreationDialogFragment.newInstance(spot, this, viewModel).show(getChildFragmentManager(), TagCreationDialogFragment.TAG);
            }
        });
        viewModel.getShowTagDetailEvent().observe(owner, event -> {
            Integer tagId = event.get();
            if (tagId != null) {
                // The tag detail opens like the other screens over the map: panels closed, and
                // added to the back stack under its tag.
                closePanels();
                getChildFragmentManager().beginTransaction()
                        .add(R.id.mapChildContainer, TagDetailFragment.newInstance(tagId, this), TagDetailFragment.TAG)
                        .addToBackStack(TagDetailFragment.TAG).commit();
            }
        });
        // Every value of the pin flag refetches the tags, including the value it holds when the
        // view starts.
        viewModel.getTagsMapPinsVisibilityLiveData().observe(owner, visible -> refreshTags());
        mBinding.rvTagList.setLayoutManager(new LinearLayoutManager(requireContext()));
        mBinding.rvTagList.setAdapter(tagListAdapter);
        mBinding.btnTagList.setOnClickListener(v -> {
            // Toggles the list and refetches, whether it is opening or closing.
            mBinding.rvTagList.setVisibility(mBinding.rvTagList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            refreshTags();
        });
        // With the tag UI off (MapUiApi.tags().setEnableTagUI) the screen shows no tag control and no pins.
        if (!UiParams.enableTagUI.get()) {
            mBinding.btnTagList.setVisibility(View.GONE);
            mBinding.mapTags.setVisibility(View.GONE);
        }
        // The tag list button shows only with an empty child back stack and the tag UI on. For
        // example, opening a tag detail (one entry) hides it, and popping the detail shows it
        // again.
        getChildFragmentManager().addOnBackStackChangedListener(() -> mBinding.btnTagList.setVisibility(
                getChildFragmentManager().getBackStackEntryCount() == 0 && UiParams.enableTagUI.get() ? View.VISIBLE : View.GONE));
    }

    /** Lists the selected property's tags and pins them on the map while tag pins are shown (and the tag UI is on). */
    private void refreshTags() {
        // Fetches only the selected property's tags; the adapter and pins are updated on the main
        // thread through onMain.
        TagsRepository.getInstance(requireContext()).fetchTagsByProperty(mapApi.data().getSelectedPropertyId(), tags -> onMain(() -> {
            tagListAdapter.setTagsList(tags);
            // Pins need the tag UI on and a flag of exactly TRUE. Otherwise, an empty list clears
            // the pins while the list still shows the tags.
            boolean visible = UiParams.enableTagUI.get() && Boolean.TRUE.equals(viewModel.getTagsMapPinsVisibilityLiveData().getValue());
            mapApi.mapView().customPlot().setTagPins(visible ? tags.stream().map(Tag::toMercatorZone).collect(Collectors.toList()) : new ArrayList<>());
        }));
    }

    private void onMain(Runnable runnable) {
        // The check runs when the posted task runs, so work posted before the fragment was removed
        // or lost its binding is skipped.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mBinding != null && isAdded()) {
                runnable.run();
            }
        });
    }

    @Override
    public void onSaveClicked(Tag tag) {
        // After the upsert, on the main thread: the itinerary API gets the saved tag, an open tag
        // detail is rebuilt, and the tag list refreshes. A null result skips only the itinerary
        // update.
        TagsRepository.getInstance(requireContext()).upsert(tag, saved -> onMain(() -> {
            Fragment detail = getChildFragmentManager().findFragmentByTag(TagDetailFragment.TAG);
            if (saved != null) {
                mapUiApi.itinerary().updateTag(saved);
            }
            if (detail != null) {
                // A new view loads the tag again (detached and attached in one transaction, it keeps its view).
                getChildFragmentManager().beginTransaction().detach(detail).commitNow();
                getChildFragmentManager().beginTransaction().attach(detail).commitNow();
            }
            refreshTags();
        }));
    }

    @Override
    public void onTagDetailFragmentCreated() {
        // An opening tag detail hides the tag list so that the two do not overlap.
        mBinding.rvTagList.setVisibility(View.GONE);
    }

    @Override
    public void onTagDetailFragmentDestroyed() {
    }

    @Override
    public void editTag(Tag tag) {
        if (tag != null) {
            // A null tag opens nothing.
            TagCreationDialogFragment.newInstance(tag, this, viewModel).show(getChildFragmentManager(), TagCreationDialogFragment.TAG);
        }
    }

    @Override
    public void deleteTag(Tag tag) {
        // The removal result is ignored; the list refreshes either way.
        TagsRepository.getInstance(requireContext()).removeTag(tag, removed -> onMain(this::refreshTags));
    }

    // endregion
}
