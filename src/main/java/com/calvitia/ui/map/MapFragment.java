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
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.calvitia.corepositioning.cppObjects.swig.AssistPosInputType;
import com.calvitia.positioning.CalvitiaCoreApi;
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
        RoutingErrorHandler, RoutePreviewFragment.Listener, NavigationModeFragment.Listener {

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
        setupRouting();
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
        showArbitraryLocation(bundle);
    }

    public void processRoutePreview(RoutingResponse routingResponse) {
        viewModel.setLastRoutingResponseLiveData(routingResponse);
        viewModel.showRoutePreview();
    }

    /** @return true when a screen over the map was closed */
    public boolean onBackPressed() {
        return getChildFragmentManager().popBackStackImmediate();
    }

    // endregion

    // region Routing screens: itinerary, route options, preview, steps, navigation, arbitrary location (helper I)

    private boolean routePreviewShown;
    private boolean navigationShown;

    private void setupRouting() {
        viewModel.getRoutingScreenEvent().observe(getViewLifecycleOwner(), this::onRoutingScreenEvent);
        viewModel.getErrorEventLiveData().observe(getViewLifecycleOwner(), event -> {
            String message = event == null ? null : event.get();
            if (message != null) {
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
        TextToSpeechHelper speech = TextToSpeechHelper.getInstance();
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
        if (RouteOptionsBSDialogFragment.TAG.equals(screen)) {
            new RouteOptionsBSDialogFragment().show(fragmentManager, screen);
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment preview = fragmentManager.findFragmentByTag(RoutePreviewFragment.TAG);
        if (ItineraryFragment.TAG.equals(screen)) {
            if (preview != null) {
                transaction.remove(preview);
            }
            if (fragmentManager.findFragmentByTag(screen) == null) {
                transaction.add(R.id.mapChildContainer, ItineraryFragment.newInstance(), screen);
            }
        } else if (RoutePreviewFragment.TAG.equals(screen)) {
            for (String replaced : new String[]{ItineraryFragment.TAG, ArbitraryLocationFragment.TAG, RoutePreviewFragment.TAG}) {
                Fragment fragment = fragmentManager.findFragmentByTag(replaced);
                if (fragment != null) {
                    transaction.remove(fragment);
                }
            }
            transaction.add(R.id.mapChildContainer, RoutePreviewFragment.newInstance(), screen);
        } else if (NavigationModeFragment.TAG.equals(screen)) {
            if (preview != null) {
                transaction.hide(preview);
            }
            transaction.add(R.id.mapChildContainer, NavigationModeFragment.newInstance(), screen).addToBackStack(screen);
            // navigation listens to the routing events from its first one on
            transaction.commit();
            fragmentManager.executePendingTransactions();
            return;
        } else {
            transaction.add(R.id.mapChildContainer, StepsFragment.newInstance(viewModel.getStepsRouteIndex()), screen).addToBackStack(screen);
        }
        transaction.commit();
    }

    /** A location given in the arguments (as JSON) opens its screen. */
    private void showArbitraryLocation(Bundle bundle) {
        String json = bundle == null ? null : bundle.getString(ArbitraryLocation.ARG_ARBITRARY_LOCATION);
        if (json == null) {
            return;
        }
        viewModel.showArbitraryLocation(new Gson().fromJson(json, ArbitraryLocation.class));
        if (getChildFragmentManager().findFragmentByTag(ArbitraryLocationFragment.TAG) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.mapChildContainer, ArbitraryLocationFragment.newInstance(), ArbitraryLocationFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void showErrorDialogDueToBlockingAlerts(List<Integer> alertIds) {
        if (alertProvider != null) {
            alertProvider.displayAlertListDialog(alertIds, getChildFragmentManager(), zone -> {
            });
        } else {
            Toast.makeText(requireContext(), getResources().getQuantityString(
                    R.plurals.x_alerts_associated_with_this_route, alertIds.size(), alertIds.size()), Toast.LENGTH_LONG).show();
        }
    }

    /** The spot the user sets becomes the position; then the screen opens again. */
    @Override
    public void onShowChooseMercatorThenLaunchFragment(Class<? extends Fragment> fragmentClass) {
        chooseMercatorZone(zone -> {
            if (zone == null) {
                return;
            }
            ((CalvitiaCoreApi) coreApi).assistedPositioning().setAssistPosSelectedCurrentLocation(AssistPosInputType.kUser, zone);
            FragmentManager fragmentManager = getChildFragmentManager();
            String tag = fragmentClass.getSimpleName();
            if (fragmentManager.findFragmentByTag(tag) == null) {
                fragmentManager.beginTransaction().add(R.id.mapChildContainer, fragmentManager.getFragmentFactory()
                        .instantiate(requireContext().getClassLoader(), fragmentClass.getName()), tag).commit();
            }
        });
    }

    @Override
    public void onRoutePreviewCreated() {
        routePreviewShown = true;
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

    /** The map's own controls give way to the route preview and navigation panels. */
    private void updateMapControlsForRouting() {
        if (mBinding == null) {
            return;
        }
        int visibility = routePreviewShown || navigationShown ? View.GONE : View.VISIBLE;
        mBinding.btnSearch.setVisibility(visibility);
        mBinding.ibMapOptions.setVisibility(visibility);
        mBinding.mapTags.setVisibility(visibility);
        mBinding.assistedPositioningBtn.setVisibility(visibility);
    }

    // endregion
}
