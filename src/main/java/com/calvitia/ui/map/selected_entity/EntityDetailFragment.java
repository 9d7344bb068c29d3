/*
 * Fills a bottom-sheet detail view for the selected map entity: the activity-scoped MapViewModel
 * delivers the entity, EntityDetailViewModel.init derives its fields, and one LiveData observer
 * per field updates the views. The calls follow the lifecycle: onAttach takes the parent's
 * listeners, onCreate the APIs and view models, onCreateView the binding, and onViewCreated the
 * observers, the padding snapshot and a first onCollapse. The parent drives onExpand and
 * onCollapse. Navigation requests a two-point route, and routing errors can open a
 * LocationChooserDialog whose pick starts a new route. Content changes schedule a debounced header
 * measurement that becomes collapsedHeight.
 */
package com.calvitia.ui.map.selected_entity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.calvitia.corepositioning.cppObjects.swig.EntityZoneDistanceVector;
import com.calvitia.corepositioning.cppObjects.swig.RouteErrorType;
import com.calvitia.corepositioning.cppObjects.swig.SelectNearbyEntityList;
import com.calvitia.map.MapApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.EntityZoneDistance;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.base.CustomBindingAdapters;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.databinding.EntityDetailFragmentBinding;
import com.calvitia.ui.map.LocationChooserDialog;
import com.calvitia.ui.map.MapViewModel;
import com.calvitia.ui.map.RoutingErrorHandler;
import com.calvitia.ui.map.adapters.ImageListAdapter;
import com.calvitia.ui.models.beans.map.ItineraryItem;
import com.calvitia.ui.models.internal.LocationChooserModel;
import com.calvitia.ui.utils.UnitsConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/**
 * Bottom-sheet detail view for the entity selected on the map. The host activity must implement
 * CalvitiaMapUiApiProvider. The parent fragment must implement RoutingErrorHandler and
 * BottomSheetListener, and onAttach fails fast otherwise. Alerts come from whichever of parent or
 * activity implements AlertProvider.
 */
public class EntityDetailFragment extends Fragment implements LocationChooserDialog.EventListener {
    public final static String TAG = "EntityDetailFragment";

    /**
     * Set to the parent fragment in onAttach, which throws before this can stay null on an
     * attached fragment.
     */
    private @Nullable RoutingErrorHandler routingErrorHandler = null;

    private MapUiApi mapUiApi;
    private CoreApi coreApi;
    private MapApi mapApi;
    /**
     * Package-private so CoverImageRequestListener can reach the cover views; null until
     * onCreateView.
     */
    EntityDetailFragmentBinding binding;
    private EntityDetailViewModel viewModel;
    private MapViewModel mapViewModel;

    // Expands, collapses and resizes the bottom sheet hosting this fragment
    @NonNull BottomSheetListener bottomSheetListener;
    private @Nullable Entity selectedEntity;
    /**
     * One-shot flag: set just before a setChecked call made by code, so the checked-change
     * listener skips saving once and then clears it.
     */
    private boolean ignoreFavoriteChange = false;

    // Whether the bottom sheet is currently expanded
    private final AtomicBoolean isExpanded = new AtomicBoolean(true);
    /**
     * Collapsed sheet height in dp, passed to setCollapsedEntityDetailViewHeight.
     * CoverImageRequestListener lowers it when the cover fails to load, and scheduleHeightUpdate
     * overwrites it with the measured header height.
     */
    int collapsedHeight = 312;
    /**
     * Captured in onCreate; used for dp conversion in onExpand and for the my_location string in
     * onSelectLocationManually.
     */
    private @Nullable Context context;
    /**
     * Stays null when neither the parent nor the activity implements AlertProvider; updateAlerts
     * then treats every entity as having no alerts.
     */
    private @Nullable MapUiApi.AlertProvider alertProvider;
    /**
     * Bound to the main looper, so the posted height measurement runs on the UI thread where view
     * sizes can be read.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The last posted measurement, kept so the next scheduleHeightUpdate can cancel it before
     * posting a new one.
     */
    private @Nullable Runnable pendingHeightUpdate;

    /**
     * Holds the name view's padding as inflated. onExpand and onCollapse always rebuild padding
     * from it, so repeated expands don't stack the extra 36 dp.
     */
    static final class PaddingSnapshot {
        final int paddingTop;
        final int paddingBottom;
        final int paddingStart;
        final int paddingEnd;

        PaddingSnapshot(int paddingTop, int paddingBottom, int paddingStart, int paddingEnd) {
            this.paddingTop = paddingTop;
            this.paddingBottom = paddingBottom;
            this.paddingStart = paddingStart;
            this.paddingEnd = paddingEnd;
        }
    }

    /**
     * Null until onViewCreated; onExpand and onCollapse dereference it, so they must not run
     * before the view is created.
     */
    private PaddingSnapshot defaultPadding;

    /**
     * Public so the system can recreate the fragment; the entity comes again from the activity's
     * MapViewModel.
     */
    public EntityDetailFragment() {
    }

    /**
     * The arguments bundle is empty; the entity arrives through MapViewModel's selected-entity
     * LiveData instead.
     */
    public static EntityDetailFragment newInstance() {
        Logger.vv("newInstance:  ");
        Bundle args = new Bundle();
        EntityDetailFragment entityDetailFragment = new EntityDetailFragment();
        entityDetailFragment.setArguments(args);
        return entityDetailFragment;
    }

    /**
     * Implemented by the parent fragment and called back by this fragment; heights are passed in
     * dp.
     */
    public interface BottomSheetListener {
        void expandEntityDetailView();

        void collapseEntityDetailView();

        void setCollapsedEntityDetailViewHeight(int heightDp);

        void setBottomSheetDraggable(boolean isDraggable);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Showing only reveals the title and button. Hiding also removes any child fragment in the
     * promotions container. Either way the layout changes, so the header is measured again.
     */
    public void showPromotions(boolean isVisible) {
        Logger.vv("isVisible: ", isVisible);
        if (isVisible) {
            binding.promotionsTitle.setVisibility(View.VISIBLE);
            binding.layoutSelectedEntityFragment.btnPromotion.setVisibility(View.VISIBLE);
        } else {
            binding.promotionsTitle.setVisibility(View.GONE);
            binding.layoutSelectedEntityFragment.btnPromotion.setVisibility(View.GONE);

            // The removal happens only if a promotion fragment exists and the activity and view
            // are still alive.
            @Nullable Fragment fragment = getChildFragmentManager().findFragmentById(binding.promotionsContainer.getId());
            if (fragment != null
                    && getActivity() != null
                    && !getActivity().isFinishing()
                    && getView() != null) {
                // Defers the removal through the view-lifecycle LiveData. The observer gets the
                // owner only while the view is at least started, and it is dropped with the view.
                // commitAllowingStateLoss lets the transaction go through even if state was
                // already saved.
                getViewLifecycleOwnerLiveData().observe(getViewLifecycleOwner(), (owner) -> {
                    if (owner == null) return;
                    if (owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        getChildFragmentManager()
                                .beginTransaction()
                                .remove(fragment)
                                .commitAllowingStateLoss();
                    }
                });
            }
        }

        // Visibility of the promotion rows changes the header size, so the collapsed height is
        // measured again.
        scheduleHeightUpdate();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        Logger.vv("context: ", context);
        super.onAttach(context);
        // The context passed to onAttach is the host activity, which onCreate later casts to
        // CalvitiaMapUiApiProvider.
        if (!(context instanceof CalvitiaMapUiApiProvider)) {
            throw new IllegalStateException("activity must implement " + CalvitiaMapUiApiProvider.class);
        }

        // Used only as the fallback alert provider below.
        FragmentActivity activity = getActivity();

        Fragment parent = getParentFragment();
        if (!(parent instanceof RoutingErrorHandler)) {
            throw new IllegalStateException("parent fragment must implement RoutingErrorHandler");
        }
        routingErrorHandler = (RoutingErrorHandler) parent;

        if (parent instanceof BottomSheetListener) {
            bottomSheetListener = (BottomSheetListener) parent;
        } else {
            throw new IllegalStateException("parent fragment must implement " + BottomSheetListener.class.getSimpleName());
        }

        // The parent takes precedence over the activity; if neither implements it, alertProvider
        // stays null.
        if (parent instanceof MapUiApi.AlertProvider) {
            alertProvider = (MapUiApi.AlertProvider) parent;
        } else if (activity instanceof MapUiApi.AlertProvider) {
            alertProvider = (MapUiApi.AlertProvider) activity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.vv("savedInstanceState: ", savedInstanceState);
        super.onCreate(savedInstanceState);

        // The cast relies on the check in onAttach, which runs before onCreate.
        mapUiApi = ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi();
        mapApi = mapUiApi.getMapApi();
        coreApi = mapApi.getCoreApi();

        Application application = requireActivity().getApplication();
        ViewModelProvider.Factory entityDetailViewModelFactory
                = EntityDetailViewModel.createProvider(application, mapUiApi.getMapApi());
        // Scoped to this fragment, so the entity's derived fields live and die with it.
        viewModel = new ViewModelProvider(this, entityDetailViewModelFactory).get(EntityDetailViewModel.class);
        ViewModelProvider.Factory mapViewModelFactory = MapViewModel.createProvider(application, mapUiApi);
        // Scoped to the activity, so this fragment shares the same MapViewModel instance, and its
        // selected entity, with everything else in that activity.
        mapViewModel = new ViewModelProvider(requireActivity(), mapViewModelFactory).get(MapViewModel.class);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.vv("inflater: %s, container: %s, savedInstanceState: %s", inflater, container, savedInstanceState);
        binding = EntityDetailFragmentBinding.inflate(inflater, container, false);
        // Data-binding expressions then follow the view's lifecycle instead of the fragment's.
        binding.setLifecycleOwner(getViewLifecycleOwner());

        return binding.getRoot();
    }

    /**
     * Called by the parent when the sheet expands. It shows the minimize button and the full alert
     * list, hides the header buttons, and lets the content scroll.
     */
    public void onExpand() {
        isExpanded.set(true);
        binding.btnMinimize.setVisibility(View.VISIBLE);

        // Without visible covers the name sits at the top, so it gets an extra 36 dp. For example,
        // an 8 px top padding on a 2x screen becomes 8 + 72 = 80 px.
        if (binding.layoutSelectedEntityFragment.coverImagesSubContainer.getVisibility() != View.VISIBLE) {
            final int topPadding = defaultPadding.paddingTop + UnitsConverter.dpToPx(36.0F, context);
            binding.layoutSelectedEntityFragment.selectedEntityName.setPaddingRelative(
                    defaultPadding.paddingStart,
                    topPadding,
                    defaultPadding.paddingEnd,
                    defaultPadding.paddingBottom
            );
        } else {
            binding.layoutSelectedEntityFragment.selectedEntityName.setPaddingRelative(
                    defaultPadding.paddingStart,
                    defaultPadding.paddingTop,
                    defaultPadding.paddingEnd,
                    defaultPadding.paddingBottom
            );
        }

        // With isExpanded now true, this swaps the alerts button for the alerts list fragment.
        updateAlerts(selectedEntity);

        binding.layoutSelectedEntityFragment.btnDetails.setVisibility(View.GONE);

        binding.layoutSelectedEntityFragment.btnAlerts.setVisibility(View.GONE);

        binding.nestedScrollView.setNestedScrollingEnabled(true);
        // Returning false leaves touches to the scroll view, undoing the blocking listener set by
        // onCollapse.
        binding.nestedScrollView.setOnTouchListener((v, event) -> false);

    }

    /**
     * Called by the parent when the sheet collapses, and once at the end of onViewCreated. It
     * restores the original name padding, shows the details button and the alerts button, and
     * freezes scrolling.
     */
    public void onCollapse() {
        isExpanded.set(false);
        binding.btnMinimize.setVisibility(View.INVISIBLE);

        binding.layoutSelectedEntityFragment.selectedEntityName.setPaddingRelative(
                defaultPadding.paddingStart,
                defaultPadding.paddingTop,
                defaultPadding.paddingEnd,
                defaultPadding.paddingBottom
        );
        binding.layoutSelectedEntityFragment.btnDetails.setVisibility(View.VISIBLE);

        updateAlerts(selectedEntity);

        // Make sure that we don't scroll so that the top of the view is out of view.
        binding.nestedScrollView.scrollTo(0, 0);
        binding.nestedScrollView.setNestedScrollingEnabled(false);
        // Returning true consumes every touch, so the collapsed content cannot be scrolled out of
        // place.
        binding.nestedScrollView.setOnTouchListener((v, event) -> true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // MapViewModel outlives this fragment, so the selection is cleared here rather than left
        // for the next screen.
        mapViewModel.clearSelectedEntity();
        mapViewModel = null;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Logger.vv("view: %s, savedInstanceState: %s", view, savedInstanceState);
        super.onViewCreated(view, savedInstanceState);

        // Null entities are ignored and the previous details stay shown. The stored entity is what
        // routing, the itinerary button and updateAlerts use.
        mapViewModel.getShowSelectedEntityDetailLiveData().observe(getViewLifecycleOwner(), (entity) -> {
            if (entity == null) return;
            selectedEntity = entity;

            viewModel.init(entity);
            updateAlerts(entity);
        });

        // INVISIBLE, unlike GONE, keeps the buttons' space, so the header height changes only
        // through other rows.
        viewModel.getShouldShowHeaderButtonsLiveData().observe(getViewLifecycleOwner(), (shouldShow) -> {
            Logger.vv("shouldShow: %s", shouldShow);
            if (shouldShow) {
                binding.layoutSelectedEntityFragment.buttonsContainer.setVisibility(View.VISIBLE);
                bottomSheetListener.setCollapsedEntityDetailViewHeight(collapsedHeight);
            } else {
                binding.layoutSelectedEntityFragment.buttonsContainer.setVisibility(View.INVISIBLE);
            }
            scheduleHeightUpdate();
        });

        // Tapping any part of the header expands the sheet.
        View.OnClickListener viewOnClickListener = (v) -> bottomSheetListener.expandEntityDetailView();
        binding.layoutSelectedEntityFragment.dragControl.setOnClickListener(viewOnClickListener);
        binding.layoutSelectedEntityFragment.coverImagesSubContainer.setOnClickListener(viewOnClickListener);
        binding.layoutSelectedEntityFragment.ivEntityLogo.setOnClickListener(viewOnClickListener);
        binding.layoutSelectedEntityFragment.selectedEntityName.setOnClickListener(viewOnClickListener);
        binding.layoutSelectedEntityFragment.selectedEntityCategory.setOnClickListener(viewOnClickListener);
        binding.layoutSelectedEntityFragment.openCloseContainer.setOnClickListener(viewOnClickListener);
        binding.layoutSelectedEntityFragment.btnAlerts.setOnClickListener(viewOnClickListener);

        binding.btnMinimize.setOnClickListener((v) -> bottomSheetListener.collapseEntityDetailView());

        // Taken from the inflated layout before the onCollapse at the end of this method touches
        // padding; every later padding change is computed from it.
        defaultPadding = new PaddingSnapshot(
                binding.layoutSelectedEntityFragment.selectedEntityName.getPaddingTop(),
                binding.layoutSelectedEntityFragment.selectedEntityName.getPaddingBottom(),
                binding.layoutSelectedEntityFragment.selectedEntityName.getPaddingStart(),
                binding.layoutSelectedEntityFragment.selectedEntityName.getPaddingEnd()
        );

        // The image is clipped to the outline of the view's background shape.
        binding.layoutSelectedEntityFragment.ivSingleCover.setClipToOutline(true);

        // Horizontal list used only when two or more cover images exist.
        binding.layoutSelectedEntityFragment.rvEntityBackground.setLayoutManager(
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.layoutSelectedEntityFragment.rvEntityBackground.addItemDecoration(
                new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL));


        viewModel.isFavoriteLiveData().observe(getViewLifecycleOwner(), (isFavorite) -> {
            // Acts only when the value differs: setChecked with an equal value fires no listener,
            // which would leave the skip flag set and swallow the user's next tap.
            if (binding.layoutSelectedEntityFragment.cbFavorite.isChecked() != isFavorite) {
                ignoreFavoriteChange = true;
                binding.layoutSelectedEntityFragment.cbFavorite.setChecked(isFavorite);
            }
        });
        // The box keeps no state of its own: one restored in a recreated view would count as a
        // change, before any entity is loaded.
        binding.layoutSelectedEntityFragment.cbFavorite.setSaveEnabled(false);
        // A user toggle saves or removes the favorite through the view model and confirms it with
        // a toast.
        binding.layoutSelectedEntityFragment.cbFavorite.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (ignoreFavoriteChange) {
                ignoreFavoriteChange = false;
                return;
            }

            if (isChecked) {
                viewModel.saveAsFavorite(true);
                Toast.makeText(getContext(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
            } else {
                viewModel.saveAsFavorite(false);
                Toast.makeText(getContext(), getString(R.string.removed), Toast.LENGTH_SHORT).show();
            }
        });

        // Routing errors for this screen. An unknown user position opens a location chooser, an
        // alert-blocked route goes to the parent's dialog, and any other error is shown as a
        // toast.
        mapViewModel.getRoutingRequestErrorEvent().observe(getViewLifecycleOwner(), (event) -> {
            Logger.vv("event: %s", event);
            if (event == null) return;

            MapViewModel.RouteRequestError error =  event.get();
            if (error == null) return;

            if (error.errorType == RouteErrorType.UNKNOWN_USER_POSITION_WAYFINDING) {
                if (routingErrorHandler != null) {
                    Logger.vv("errorType: ", error.errorType);
                    // -1 means no building is selected. In that case, or when the building has no
                    // nearby-entity list, the chooser lists the property's entities instead.
                    final int buildingId = mapApi.mapView().data().getSelectedLocation().getBuildingId();
                    final int propertyId = mapApi.mapView().data().getSelectedLocation().getPropertyId();
                    if (buildingId != -1) {
                        SelectNearbyEntityList nearbyEntityList = ((CalvitiaCoreApi) coreApi).assistedPositioning().getSelectNearbyEntityList(buildingId);
                        if (nearbyEntityList != null) {
                            EntityZoneDistanceVector entityZoneDistanceVector = nearbyEntityList.getEntityZoneDistances();
                            // A null or empty vector shows no chooser and does not fall back to
                            // the property search.
                            if (entityZoneDistanceVector != null && !entityZoneDistanceVector.isEmpty()) {
                                // Builds a new EntityZoneDistance from each element of the core
                                // vector to form the chooser's options.
                                List<EntityZoneDistance> options = entityZoneDistanceVector.stream().map(entityZoneDistance -> new EntityZoneDistance(entityZoneDistance)).collect(Collectors.toList());
                                showLocationChooser(LocationChooserDialog.from(options, coreApi), error.errorType);
                            }
                        } else {
                            chooseLocationForProperty(propertyId, error.errorType);
                        }
                    } else {
                        chooseLocationForProperty(propertyId, error.errorType);
                    }
                }
            } else if (error.errorType == RouteErrorType.ALERT_BLOCKING_ROUTE) {
                // routingErrorHandler was assigned in onAttach, so it is present once the view
                // exists.
                routingErrorHandler.showErrorDialogDueToBlockingAlerts(error.alertsBlockingThisRequest);
            } else {
                // An empty message falls back to the error type's name.
                String message = !TextUtils.isEmpty(error.errorMessage) ? error.errorMessage : error.errorType.toString();
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });

        binding.layoutSelectedEntityFragment.btnNavigate.setOnClickListener(this::onNavigateClicked);

        binding.layoutSelectedEntityFragment.btnAddToItinerary.setOnClickListener((v) -> {
            // Adds the currently selected entity as a new itinerary stop.
            ItineraryItem itineraryItem = ItineraryItem.createFromSearchEntity(SearchEntity.from(selectedEntity));
            mapViewModel.onAddToItineraryClicked(itineraryItem);
        });

        binding.layoutSelectedEntityFragment.btnDetails.setOnClickListener((v) -> bottomSheetListener.expandEntityDetailView());

        // Expands the sheet, then after 500 ms smooth-scrolls over 500 ms to the end of the
        // content, where the promotions are. The scroll view clamps Integer.MAX_VALUE to the
        // bottom.
        binding.layoutSelectedEntityFragment.btnPromotion.setOnClickListener((v) -> {
            bottomSheetListener.expandEntityDetailView();
            binding.nestedScrollView.postDelayed(() -> {
                binding.nestedScrollView.smoothScrollTo(0, Integer.MAX_VALUE, 500);
            }, 500);
        });

        binding.layoutSelectedEntityFragment.btnAlerts.setOnClickListener((v) -> {
            bottomSheetListener.expandEntityDetailView();
            binding.nestedScrollView.postDelayed(() -> {
                // Same delayed pattern as the promotion button, but stops at a 100 px offset, near
                // the alerts list at the top.
                binding.nestedScrollView.smoothScrollTo(0, 100, 500);
            }, 500);
        });

        // Two or more URLs fill the horizontal list; exactly one goes through Glide into the
        // single cover; zero hides the cover area. For example, three URLs give a three-item list
        // and hide ivSingleCover.
        viewModel.getCoverImageUrlsLiveData().observe(getViewLifecycleOwner(), (coverImages) -> {
            int count = coverImages.size();
            Logger.vv("coverImages.size(): %s", count);
            if (count >= 2) {
                binding.layoutSelectedEntityFragment.coverImagesSubContainer.setVisibility(View.VISIBLE);
                binding.layoutSelectedEntityFragment.ivSingleCover.setVisibility(View.GONE);
                binding.layoutSelectedEntityFragment.rvEntityBackground.setVisibility(View.VISIBLE);
                ImageListAdapter imageListAdapter = new ImageListAdapter(getContext(), coverImages);
                binding.layoutSelectedEntityFragment.rvEntityBackground.setAdapter(imageListAdapter);

                bottomSheetListener.setCollapsedEntityDetailViewHeight(collapsedHeight);
            } else if (count == 1) {
                final String coverImage = coverImages.get(0);
                Logger.vv("coverImage: %s", coverImage);
                binding.layoutSelectedEntityFragment.coverImagesSubContainer.setVisibility(View.VISIBLE);
                binding.layoutSelectedEntityFragment.rvEntityBackground.setVisibility(View.GONE);
                binding.layoutSelectedEntityFragment.ivSingleCover.setVisibility(View.VISIBLE);
                RequestBuilder<Drawable> builder = Glide.with(getContext())
                        .load(coverImage)
                        .placeholder(CustomBindingAdapters.getCircularProgressDrawable(view.getContext()))
                        .error(R.drawable.placeholder_3x1)
                        .transform(new MultiTransformation<>(new FitCenter()));

                // On failure the listener hides the covers and lowers collapsedHeight; the error
                // drawable is still shown first.
                builder.addListener(new CoverImageRequestListener(this)).into(binding.layoutSelectedEntityFragment.ivSingleCover);

                bottomSheetListener.setCollapsedEntityDetailViewHeight(collapsedHeight);
            } else {
                binding.layoutSelectedEntityFragment.coverImagesSubContainer.setVisibility(View.GONE);
            }

            scheduleHeightUpdate();
        });

        viewModel.getEntityNameLiveData().observe(getViewLifecycleOwner(), (name) -> {
            binding.layoutSelectedEntityFragment.selectedEntityName.setText(name);
        });

        // An empty region hides the building line, which changes the header height.
        viewModel.getEntityRegionLiveData().observe(getViewLifecycleOwner(),  entityRegion -> {
            Logger.vv("entityRegion: %s", entityRegion);
            if (!TextUtils.isEmpty(entityRegion)) {
                binding.layoutSelectedEntityFragment.tvBuildingName.setText(entityRegion);
                binding.layoutSelectedEntityFragment.tvBuildingName.setVisibility(View.VISIBLE);
            } else {
                binding.layoutSelectedEntityFragment.tvBuildingName.setVisibility(View.GONE);
            }
            scheduleHeightUpdate();
        });

        viewModel.getCategoryNameLiveData().observe(getViewLifecycleOwner(), (name) -> {
            if (!TextUtils.isEmpty(name)) {
                binding.layoutSelectedEntityFragment.selectedEntityCategory.setVisibility(View.VISIBLE);
                binding.layoutSelectedEntityFragment.selectedEntityCategory.setText(name);
            } else {
                binding.layoutSelectedEntityFragment.selectedEntityCategory.setVisibility(View.GONE);
            }
            scheduleHeightUpdate();
        });

        viewModel.getTelephoneLiveData().observe(getViewLifecycleOwner(), (telephone) -> {
            setTelephone(telephone);
        });

        viewModel.getSocialLinksLiveData().observe(getViewLifecycleOwner(), (socialLinks) -> {
            Logger.vv("socialLinks: %s", socialLinks.keySet());
            if (socialLinks.isEmpty()) {
                binding.socialGroup.setVisibility(View.GONE);
                return;
            }
            binding.socialGroup.setVisibility(View.VISIBLE);

            String facebook = socialLinks.get("facebook");
            if (!TextUtils.isEmpty(facebook)) {
                binding.facebook.setVisibility(View.VISIBLE);
                binding.facebook.setOnClickListener((v) -> {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(facebook));
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                    }
                });
            } else {
                binding.facebook.setVisibility(View.GONE);
            }

            String instagram = socialLinks.get("instagram");
            if (!TextUtils.isEmpty(instagram)) {
                binding.instagram.setVisibility(View.VISIBLE);
                binding.instagram.setOnClickListener((v) -> {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(instagram));
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                    }
                });
            } else {
                binding.instagram.setVisibility(View.GONE);
            }

            String twitter = socialLinks.get("twitter");
            if (!TextUtils.isEmpty(twitter)) {
                binding.twitter.setVisibility(View.VISIBLE);
                binding.twitter.setOnClickListener((v) -> {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(twitter));
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                    }
                });
            } else {
                binding.twitter.setVisibility(View.GONE);
            }
        });

        viewModel.getLogoUrlLiveData().observe(getViewLifecycleOwner(), (logoUrl) -> {
            if (!TextUtils.isEmpty(logoUrl)) {
                Glide.with(getContext())
                        .load(logoUrl)
                        .placeholder(R.drawable.ic_no_internet_store_icon)
                        .error(R.drawable.ic_no_internet_store_icon)
                        .into(binding.layoutSelectedEntityFragment.ivEntityLogo);
                binding.layoutSelectedEntityFragment.ivEntityLogo.setVisibility(View.VISIBLE);
            } else {
                binding.layoutSelectedEntityFragment.ivEntityLogo.setVisibility(View.INVISIBLE);
            }
        });

        viewModel.getOpenCloseStatusLiveData().observe(getViewLifecycleOwner(), (status) -> {
            Logger.vv("status: %s", status);
            // A null or whitespace-only status counts as empty and hides the status line.
            if (status == null || status.toString().trim().length() == 0) {
                binding.layoutSelectedEntityFragment.openCloseStatus.setVisibility(View.GONE);
            } else {
                binding.layoutSelectedEntityFragment.openCloseStatus.setVisibility(View.VISIBLE);
                binding.layoutSelectedEntityFragment.openCloseStatus.setText(status);
                // The distance's " | " separator depends on the status text, so the current
                // distance is formatted again now that the status has changed.
                setDistance(viewModel.getDistanceLiveData().getValue());
            }
            scheduleHeightUpdate();
        });

        // setDistance reads the open/close text to decide on a separator; a status that comes
        // after the distance sets the distance again.
        viewModel.getDistanceLiveData().observe(getViewLifecycleOwner(), (distance) -> {
            setDistance(distance);
        });

        // With a description, the sheet can be dragged and the content scrolled. Without one, the
        // details button and drag control are hidden and both dragging and scrolling are locked.
        viewModel.getDescriptionLiveData().observe(getViewLifecycleOwner(), (description) -> {
            Logger.vv("description: %s", description);
            if (!TextUtils.isEmpty(description)) {
                binding.about.setText(description);
                binding.aboutGroup.setVisibility(View.VISIBLE);

                bottomSheetListener.setBottomSheetDraggable(true);
                binding.nestedScrollView.setOnTouchListener((v, event) -> false);
            } else {
                binding.layoutSelectedEntityFragment.btnDetails.setVisibility(View.GONE);
                binding.aboutGroup.setVisibility(View.GONE);

                binding.layoutSelectedEntityFragment.btnDetails.setVisibility(View.GONE);

                binding.layoutSelectedEntityFragment.dragControl.setVisibility(View.GONE);

                bottomSheetListener.setBottomSheetDraggable(false);
                binding.nestedScrollView.setOnTouchListener((v, event) -> true);
            }
        });

        viewModel.getWorkingHoursLiveData().observe(getViewLifecycleOwner(), (workingHours) -> {
            Logger.vv("workingHours: %s", workingHours);
            if (!TextUtils.isEmpty(workingHours)) {
                binding.workingHours.setText(workingHours);
                binding.workingHoursGroup.setVisibility(View.VISIBLE);
            } else {
                binding.workingHoursGroup.setVisibility(View.GONE);
            }
        });

        viewModel.getWebsiteLiveData().observe(getViewLifecycleOwner(), (website) -> {
            if (!TextUtils.isEmpty(website)) {
                binding.website.setText(website);
                binding.website.setOnClickListener((v) -> {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(website));
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                    }
                });
                binding.websiteGroup.setVisibility(View.VISIBLE);
            } else {
                binding.websiteGroup.setVisibility(View.GONE);
            }
        });

        // Drops null and empty tags and inflates one non-interactive rounded TextView per
        // remaining tag. Each view is marked with the "tags" view tag, so the next update can find
        // and remove the previous batch.
        viewModel.getTagsLiveData().observe(getViewLifecycleOwner(), (tags) -> {
            if (tags == null || tags.isEmpty()) {
                 binding.tagsGroup.setVisibility(View.GONE);
                 return;
            }

            binding.tagsGroup.setVisibility(View.VISIBLE);

            List<TextView> textViews = tags.stream()
                    .filter(Objects::nonNull)
                    .filter(string -> string.length() > 0)
                    .map(string -> {
                        TextView textView = (TextView) getLayoutInflater().inflate(R.layout.widget_rounded_textview, null, false);
                        textView.setId(View.generateViewId());
                        textView.setText(string);
                        textView.setClickable(false);
                        textView.setFocusable(false);
                        return textView;
                    })
                    .collect(Collectors.toList());

            // The previous batch is searched among the siblings of tagsContainer.
            ViewGroup parent = (ViewGroup) binding.tagsContainer.getParent();

            // Iterate backwards so removing a child doesn't skip the next one
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                View child = parent.getChildAt(i);
                if (child.getTag() != null && child.getTag().equals("tags")) {
                    parent.removeView(child);
                    binding.tagsContainer.removeView(child);
                }
            }

            // Marks each new view so the removal loop finds it on the next update.
            textViews.forEach(t -> {
                t.setTag("tags");
                parent.addView(t);
                binding.tagsContainer.addView(t);
            });
        });

        // Set defaults
        onCollapse();
    }

    /**
     * Routes from the user's current location to the selected entity.
     */
    private void onNavigateClicked(View v) {
        ItineraryItem start = ItineraryItem.createFromCurrentLocation(v.getResources());
        requestRoute(start);
    }

    /**
     * An empty number hides the header call button as INVISIBLE, keeping its space, and hides the
     * telephone row entirely. A non-empty number makes both dial it.
     */
    private void setTelephone(String telephone) {
        if (!TextUtils.isEmpty(telephone)) {
            binding.layoutSelectedEntityFragment.btnCall.setOnClickListener((v) -> dialPhone(telephone));
            binding.layoutSelectedEntityFragment.btnCall.setVisibility(View.VISIBLE);

            binding.telephone.setText(telephone);
            binding.telephone.setOnClickListener((v) -> dialPhone(telephone));
            binding.telephoneGroup.setVisibility(View.VISIBLE);
        } else {
            binding.layoutSelectedEntityFragment.btnCall.setVisibility(View.INVISIBLE);
            binding.telephoneGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the distance with the distance_1arg string. If the open/close line already has text,
     * the distance is prefixed with " | ", e.g. a status of "Open" gives " | " plus the formatted
     * distance. An empty distance hides the field.
     */
    private void setDistance(String distance) {
        if (!TextUtils.isEmpty(distance)) {
            String formatted = String.format(Locale.getDefault(), getString(com.calvitia.ui.R.string.distance_1arg), distance);
            if (binding.layoutSelectedEntityFragment.openCloseStatus.getText().length() > 0) {
                formatted = " | " + formatted;
            }
            binding.layoutSelectedEntityFragment.tvDistance.setText(formatted);
            binding.layoutSelectedEntityFragment.tvDistance.setVisibility(View.VISIBLE);
        } else {
            binding.layoutSelectedEntityFragment.tvDistance.setVisibility(View.GONE);
        }

        scheduleHeightUpdate();
    }

    /**
     * Four cases: with alerts while collapsed, only the alerts button shows; with alerts while
     * expanded, the alert list fragment is placed in its container and the sheet becomes
     * draggable; without alerts, both stay hidden.
     */
    private void updateAlerts(@Nullable Entity entity) {
        boolean isExpanded = this.isExpanded.get();
        boolean isCollapsed = !isExpanded;

        // False whenever there is no entity or no alert provider, so the alert calls below never
        // see a null entity.
        boolean hasAlerts = entity != null && alertProvider != null && alertProvider.hasAlerts(entity);

        if (hasAlerts && isCollapsed) {
            binding.layoutSelectedEntityFragment.btnAlerts.setVisibility(View.VISIBLE);
        } else {
            binding.layoutSelectedEntityFragment.btnAlerts.setVisibility(View.GONE);
        }

        if (hasAlerts && isExpanded) {
            Fragment fragment = alertProvider.getEntityAlertListFragment(entity);

            Logger.vv("name: %s", entity.getNameEnglish());

            // Replaces any earlier alert list on each expand. Plain commit() requires that the
            // fragment's state has not been saved yet.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(binding.alertsFragmentContainer.getId(), fragment)
                    .commit();

            binding.alertsFragmentContainer.setVisibility(View.VISIBLE);

            bottomSheetListener.setBottomSheetDraggable(true);
        } else {
            binding.alertsFragmentContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing without a selected entity. Otherwise it requests a route from start to that
     * entity, keeping the navigate button disabled until the callback arrives.
     */
    private void requestRoute(@NonNull ItineraryItem start) {
        if (selectedEntity == null) return;

        // Disabled until the routing request completes
        binding.layoutSelectedEntityFragment.btnNavigate.setEnabled(false);

        ArrayList<ItineraryItem> routePoints = new ArrayList<>();
        routePoints.add(start);

        routePoints.add(ItineraryItem.createFromSearchEntity(SearchEntity.from(selectedEntity)));

        // The callback re-enables the button whatever the result; errors arrive separately through
        // getRoutingRequestErrorEvent.
        mapViewModel.requestRouting(routePoints, (result) -> {
            if (binding != null) {
                binding.layoutSelectedEntityFragment.btnNavigate.setEnabled(true);
            }
        });
    }

    /**
     * Fetches the property's search entities from the core asynchronously and offers them as start
     * points in the chooser.
     */
    private void chooseLocationForProperty(int propertyId, RouteErrorType errorType) {
        Logger.vv("propertyId: ", propertyId);
        ((CalvitiaCoreApi) coreApi).properties().getSearchEntityListByPropertyId(propertyId, (searchEntities) -> {
            List<LocationChooserModel> locationChooserModels = LocationChooserDialog.from(searchEntities);
            showLocationChooser(locationChooserModels, errorType);
        });
    }

    /**
     * Shows nothing for a null or empty list. If a chooser with this tag is already showing, no
     * second one opens and the new list is dropped.
     */
    private void showLocationChooser(List<LocationChooserModel> locationChooserModels, RouteErrorType errorType) {
        Logger.vv("locationChooserModels: %s", locationChooserModels);
        if (locationChooserModels == null || locationChooserModels.isEmpty()) return;

        LocationChooserDialog locationChooserDialog = (LocationChooserDialog) getChildFragmentManager().findFragmentByTag(LocationChooserDialog.TAG);
        if (locationChooserDialog == null) {
            locationChooserDialog = LocationChooserDialog.newInstance(errorType);
            locationChooserDialog.setLocations(locationChooserModels);
            locationChooserDialog.show(getChildFragmentManager(), LocationChooserDialog.TAG);
        }
    }

    /**
     * Chooser callback. It resolves the picked zone to an entity through the core, then routes
     * from that entity to the selected one; a null zone or entity stops here.
     */
    @Override
    public void onLocationSelected(EntityZone entityZone) {
        if (entityZone == null) return;
        Logger.vv("propertyId: %s, buildingId: %s, floorId: %s, entityId: %s", entityZone.getPropertyId(), entityZone.getBuildingId(), entityZone.getFloorId(), entityZone.getEntityId());

        coreApi.properties().getEntity(entityZone, (entity) -> {
            if (entity == null) return;
            ItineraryItem itineraryItem = ItineraryItem.createFromSearchEntity(SearchEntity.from(entity));
            requestRoute(itineraryItem);
        });
    }

    /**
     * Chooser callback for picking on the map. It collapses and hides this view while the user
     * picks a zone, then shows it again and routes from a my_location tag built on that zone.
     */
    @Override
    public void onSelectLocationManually() {
        onCollapse();

        binding.clEntityDetailFragment.setVisibility(View.GONE);
        mapUiApi.utils().chooseMercatorZone(mercatorZone -> {
            binding.clEntityDetailFragment.setVisibility(View.VISIBLE);

            ItineraryItem itineraryItem = ItineraryItem.createFromTag(new Tag("type1", context.getString(R.string.my_location), mercatorZone));
            requestRoute(itineraryItem);
        });
    }

    /**
     * Debounces header measurement. Each call cancels the pending run and posts a new one 200 ms
     * later, so three calls within 200 ms cause a single measurement.
     */
    private void scheduleHeightUpdate() {
        if (pendingHeightUpdate != null) {
            handler.removeCallbacks(pendingHeightUpdate);
        }

        pendingHeightUpdate = () -> {
            // The view may be gone, or the fragment detached, by the time the delayed run fires.
            if (getView() == null) return;

            Context context = getContext();
            if (context == null) return;

            // Converts the header's pixel height to dp. For example, 624 px on a 2x screen is 312
            // dp, which equals the default and triggers no callback.
            int heightDp = UnitsConverter.pxToDp(binding.layoutSelectedEntityFragment.getRoot().getHeight(), context);
            // A zero height means the header has not been laid out yet, so the old value stays.
            if (heightDp <= 0) return;

            if (heightDp != collapsedHeight) {
                collapsedHeight = heightDp;
                Logger.vv("heightDp: ", heightDp);
                bottomSheetListener.setCollapsedEntityDetailViewHeight(collapsedHeight);
            }
        };

        handler.postDelayed(pendingHeightUpdate, 200);
    }

    private void dialPhone(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }
}
