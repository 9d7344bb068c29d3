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
import android.os.Handler;
import android.os.Looper;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.calvitia.ui.data.local.db.savedroutes.RouteData;
import com.calvitia.ui.map.tags.TagCreationDialogFragment;
import com.calvitia.ui.map.tags.adapters.TagListAdapter;
import com.calvitia.ui.save_routes_ui.SaveRouteFragment;
import com.calvitia.ui.utils.common.DeeplinkUtil;
import java.util.stream.Collectors;

/**
 * The map screen, shown in the map UI container over the base map: its controls, the startup
 * message or error, and the screens it opens over the map.
 */
public class MapFragment extends Fragment implements ChooseUserPositionFragment.CenterMercatorPin, TagCreationDialogFragment.Listener {

    MapFragmentBinding mBinding;
    MapUiApi mapUiApi;
    MapApi mapApi;
    CoreApi coreApi;
    MapViewModel viewModel;
    MapDownloadUtil mapDownloadUtil;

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
        mapUiApi = ((CalvitiaMapUiApiProvider) context).provideCalvitiaUiApi();
        mapApi = mapUiApi.getMapApi();
        coreApi = mapApi.getCoreApi();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity(),
                MapViewModel.createProvider(requireActivity().getApplication(), mapUiApi)).get(MapViewModel.class);
        mapDownloadUtil = new MapDownloadUtil(viewModel);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = MapFragmentBinding.inflate(inflater, container, false);
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.getStartupProgressMessageLiveData().observe(getViewLifecycleOwner(), mBinding.tvStartupMessage::setText);
        viewModel.getPropertyListInitResult().observe(getViewLifecycleOwner(), this::onPropertyListInitResult);
        mapApi.data().addMapSelectionChangeListener(selectionChangeListener);
        setupSavedRoutesAndTags();
    }

    @Override
    public void onDestroyView() {
        mapApi.data().removeMapSelectionChangeListener(selectionChangeListener);
        super.onDestroyView();
    }

    /** At start: the error's text, or the property to show once the list is known. */
    private void onPropertyListInitResult(PropertyListInitResult result) {
        if (result.getResultType() != PropertyListInitResult.ResultType.SUCCESS) {
            showInitError(result.getMessage());
            return;
        }
        mBinding.tvInitError.setVisibility(View.GONE);
        if (mapApi.data().getSelectedPropertyId() > 0) {
            onPropertyShown(true);
            return;
        }
        coreApi.properties().getInfos(infos -> {
            PropertyInfo first = infos == null ? null : infos.values().stream().findFirst().orElse(null);
            if (first == null) {
                mBinding.getRoot().post(() -> showInitError(getString(R.string.err_calvitia_init)));
                return;
            }
            mBinding.getRoot().post(() -> viewModel.setStartupProgressMessage(getString(R.string.loading_property)));
            mapDownloadUtil.downloadAndSelectProperty(first.getPropertyId(),
                    isSuccess -> mBinding.getRoot().post(() -> onPropertyShown(isSuccess)));
        });
    }

    private void onPropertyShown(boolean isSuccess) {
        if (mBinding == null) {
            return;
        }
        if (!isSuccess) {
            showInitError(getString(R.string.err_property_download));
            return;
        }
        viewModel.setStartupProgressMessage(getString(R.string.loading_property_complete));
        viewModel.setMainScreenLoadingProgress(View.GONE);
        mBinding.tvStartupMessage.setVisibility(View.GONE);
    }

    private void showInitError(String message) {
        if (mBinding == null) {
            return;
        }
        mBinding.tvInitError.setText(message);
        mBinding.tvInitError.setVisibility(View.VISIBLE);
        mBinding.tvStartupMessage.setVisibility(View.GONE);
        viewModel.setMainScreenLoadingProgress(View.GONE);
    }

    private final MapSelectionChangeListener selectionChangeListener = new MapSelectionChangeListener() {
        @Override
        public void onPropertySelectionChange(int oldPropertyId, int newPropertyId) {
            refreshTags();
        }

        @Override
        public void onBuildingSelectionChange(int oldBuildingId, int oldPropertyId, int newBuildingId) {
        }

        @Override
        public void onFloorSelectionChange(int oldFloorId, int oldBuildingId, int newFloorId) {
        }

        @Override
        public void onEntitySelectionChange(Entity entity) {
        }
    };

    // region Providers handed in by the map UI API

    public void setAlertProvider(MapUiApi.AlertProvider alertProvider) {
        this.alertProvider = alertProvider;
    }

    public void setLocationShareProvider(MapUiApi.LocationShareProvider locationShareProvider) {
        this.locationShareProvider = locationShareProvider;
    }

    public void setFeedProvider(CoreApi.FeedProvider feedProvider) {
        this.feedProvider = feedProvider;
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    // endregion

    // region Choosing a spot on the map

    /**
     * Lets the user pan the map to a spot; the callback gets the spot, or null when cancelled.
     */
    public void chooseMercatorZone(Consumer<MercatorZone> choiceSelectedCallback) {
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
        UserPositionListener restoring = new UserPositionListener(this, listener,
                mBinding.speechChkBox.getVisibility(), mBinding.ibMapOptions.getVisibility(),
                mBinding.mapTags.getVisibility(), mBinding.assistedPositioningBtn.getVisibility(),
                mBinding.btnSearch.getVisibility(), mBinding.btnAlertsMapNew.getVisibility());
        for (View control : new View[]{mBinding.speechChkBox, mBinding.ibMapOptions, mBinding.mapTags,
                mBinding.assistedPositioningBtn, mBinding.btnSearch, mBinding.btnAlertsMapNew}) {
            control.setVisibility(View.GONE);
        }
        ChooseUserPositionFragment fragment = ChooseUserPositionFragment.newInstance(false);
        fragment.setCallback(restoring);
        getChildFragmentManager().beginTransaction()
                .add(R.id.mapChildContainer, fragment, ChooseUserPositionFragment.TAG)
                .addToBackStack(ChooseUserPositionFragment.TAG)
                .commit();
    }

    @Override
    public void showCenterMercatorPin(boolean isShowPin) {
        mapApi.mapView().customPlot().setMapPin(isShowPin ? mapApi.mapView().camera().getMapFocusZone() : null);
    }

    // endregion

    // region Tags of the public tags API

    public void setCustomTag(Tag tag) {
        mapApi.mapView().customPlot().setMapPin(tag == null ? null : tag.toMercatorZone());
    }

    public void showAllCustomTagsOnMap(boolean display) {
        viewModel.setTagsMapPinsVisibilityLiveData(display);
    }

    public void createCustomTag(TagInfo tagInfo, MercatorZone zone, Consumer<Tag> callback) {
        Tag tag = new Tag(Tag.TAG_TYPE_DEFAULT, tagInfo.getTagName(), zone);
        tag.setTagIconId(tagInfo.getTagIconId());
        tag.setTagIconSize(tagInfo.getTagIconSize());
        TagsRepository.getInstance(requireContext()).upsert(tag, callback);
    }

    public void updateCustomTag(TagInfo tagInfo, Consumer<Tag> callback) {
        TagsRepository repository = TagsRepository.getInstance(requireContext());
        repository.fetchTagById(tagInfo.getTagId(), tag -> {
            if (tag == null) {
                callback.accept(null);
                return;
            }
            tag.setTitle(tagInfo.getTagName());
            tag.setTagIconId(tagInfo.getTagIconId());
            tag.setTagIconSize(tagInfo.getTagIconSize());
            repository.upsert(tag, callback);
        });
    }

    public void deleteCustomTag(int tagId, Consumer<Tag> callback) {
        TagsRepository repository = TagsRepository.getInstance(requireContext());
        repository.fetchTagById(tagId, tag -> {
            if (tag == null) {
                callback.accept(null);
                return;
            }
            repository.removeTag(tag, removed -> callback.accept(removed ? tag : null));
        });
    }

    public void deleteCustomTags(ArrayList<Integer> tagIds, Consumer<Boolean> callback) {
        TagsRepository.getInstance(requireContext()).removeTags(tagIds, callback);
    }

    public void requestAllCustomsTags(Consumer<List<Tag>> callback) {
        TagsRepository.getInstance(requireContext()).fetchTags(callback);
    }

    // endregion

    // region Events of the map UI API

    public void processArguments(Bundle bundle) {
    }

    public void processRoutePreview(RoutingResponse routingResponse) {
        viewModel.setLastRoutingResponseLiveData(routingResponse);
    }

    /** @return true when a screen over the map was closed */
    public boolean onBackPressed() {
        return getChildFragmentManager().popBackStackImmediate();
    }

    // endregion

    // region Saved routes and tags (K)

    private final TagListAdapter tagListAdapter = new TagListAdapter(new TagListAdapter.TagListAdapterListener() {
        @Override
        public void onItemClick(Tag tag, int position) {
            mBinding.rvTagList.setVisibility(View.GONE);
            viewModel.showTagDetail(tag.getId());
        }

        @Override
        public void onEditClicked(Tag tag, int adapterPosition) {
            TagCreationDialogFragment.newInstance(tag, MapFragment.this, viewModel).show(getChildFragmentManager(), TagCreationDialogFragment.TAG);
        }

        @Override
        public void onDeleteClicked(Tag tag, int adapterPosition) {
            TagsRepository.getInstance(requireContext()).removeTag(tag, removed -> onMain(MapFragment.this::refreshTags));
        }
    });

    private void setupSavedRoutesAndTags() {
        LifecycleOwner owner = getViewLifecycleOwner();
        viewModel.getShowSaveRoutesEvent().observe(owner, event -> {
            RouteData routeData = event.get();
            if (routeData != null) {
                SaveRouteFragment fragment = SaveRouteFragment.Companion.newInstance(routeData);
                // Once the sheet closes, the preview's save button learns whether the route is stored.
                fragment.getLifecycle().addObserver((LifecycleEventObserver) (source, e) -> {
                    if (e == Lifecycle.Event.ON_DESTROY) {
                        viewModel.checkRouteSaved(routeData);
                    }
                });
                getChildFragmentManager().beginTransaction().replace(R.id.saveRouteContainer, fragment).commit();
            }
        });
        viewModel.getShareRouteLinkEvent().observe(owner, event -> {
            String link = event.get();
            if (link != null) {
                DeeplinkUtil.shareDeepLink(requireContext(), link);
            }
        });
        viewModel.getTagCreationEvent().observe(owner, event -> {
            if (event.get() != null) {
                chooseMercatorZone(zone -> {
                    if (zone != null) {
                        onMain(() -> TagCreationDialogFragment.newInstance(zone, this, viewModel).show(getChildFragmentManager(), TagCreationDialogFragment.TAG));
                    }
                });
            }
        });
        viewModel.getTagsMapPinsVisibilityLiveData().observe(owner, visible -> refreshTags());
        mBinding.rvTagList.setLayoutManager(new LinearLayoutManager(requireContext()));
        mBinding.rvTagList.setAdapter(tagListAdapter);
        mBinding.btnTagList.setOnClickListener(v -> {
            mBinding.rvTagList.setVisibility(mBinding.rvTagList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            refreshTags();
        });
        getChildFragmentManager().addOnBackStackChangedListener(() -> mBinding.btnTagList.setVisibility(
                getChildFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE));
    }

    /** Lists the selected property's tags and pins them on the map while tag pins are shown. */
    private void refreshTags() {
        TagsRepository.getInstance(requireContext()).fetchTagsByProperty(mapApi.data().getSelectedPropertyId(), tags -> onMain(() -> {
            tagListAdapter.setTagsList(tags);
            boolean visible = Boolean.TRUE.equals(viewModel.getTagsMapPinsVisibilityLiveData().getValue());
            mapApi.mapView().customPlot().setTagPins(visible ? tags.stream().map(Tag::toMercatorZone).collect(Collectors.toList()) : new ArrayList<>());
        }));
    }

    private void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mBinding != null && isAdded()) {
                runnable.run();
            }
        });
    }

    @Override
    public void onSaveClicked(Tag tag) {
        TagsRepository.getInstance(requireContext()).upsert(tag, saved -> onMain(() -> {
            if (saved != null) {
                mapUiApi.itinerary().updateTag(saved);
            }
            refreshTags();
        }));
    }

    // endregion
}
