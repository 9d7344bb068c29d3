/*
 * Shows one stored tag, its title, building, time and distance, and offers edit, delete,
 * favourite, add-to-itinerary and navigate. TagDetailViewModel is scoped to this fragment, loads
 * the tag by the id in the arguments and feeds the LiveData the view observes. MapViewModel is
 * scoped to the activity and does the routing and itinerary work. The parent fragment must
 * implement RoutingErrorHandler and, unless newInstance gave one, serves as the Listener that is
 * told of creation and destruction and asked to edit or delete. When routing fails because the
 * user position is unknown, a LocationChooserDialog offers start places, and a choice from it, or
 * a zone picked by hand, routes again from there.
 */
package com.calvitia.ui.map.tags;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.corepositioning.cppObjects.swig.EntityZoneDistanceVector;
import com.calvitia.corepositioning.cppObjects.swig.RouteErrorType;
import com.calvitia.corepositioning.cppObjects.swig.SelectNearbyEntityList;
import com.calvitia.map.MapApi;
import com.calvitia.map.position.UpdateMapEvent;
import com.calvitia.positioning.AnalyticsImpl;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.EntityZoneDistance;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.databinding.TagDetailFragmentBinding;
import com.calvitia.ui.map.LocationChooserDialog;
import com.calvitia.ui.map.MapViewModel;
import com.calvitia.ui.map.RoutingErrorHandler;
import com.calvitia.ui.models.beans.map.ItineraryItem;
import com.calvitia.ui.models.internal.LocationChooserModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class TagDetailFragment extends Fragment implements LocationChooserDialog.EventListener {

    public static final String TAG = TagDetailFragment.class.getSimpleName();

    /**
     * The only argument: the tag id, read in onViewCreated.
     */
    private static final String ARG_TAG_ID = "ARG_TAG_ID";

    private TagDetailViewModel viewModel;

    private MapViewModel mapViewModel;

    private TagDetailFragmentBinding binding;

    /**
     * Set by newInstance and not kept in the arguments. A page the system recreates takes its
     * parent, which set it, in onAttach.
     */
    private Listener listener;

    private MapUiApi mapUiApi;

    private MapApi mapApi;

    private Context context;

    private CoreApi coreApi;

    /**
     * Taken from the parent fragment in onAttach, which requires it, and checked before handling a
     * routing error.
     */
    private RoutingErrorHandler routingErrorHandler = null;

    /** True while the stored favourite state is shown, which is not a change to save. */
    private boolean ignoreFavoriteChange;

    public interface Listener {
        void onTagDetailFragmentCreated();
        void onTagDetailFragmentDestroyed();
        void editTag(Tag tag);
        void deleteTag(Tag tag);
    }


    /**
     * Only the id goes into the arguments; the tag itself is loaded by the view model.
     */
    public static TagDetailFragment newInstance(int tagId, Listener listener) {
        final Bundle args = new Bundle();
        args.putInt(ARG_TAG_ID, tagId);

        final TagDetailFragment fragment = new TagDetailFragment();
        fragment.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Same as the id overload, with the id taken from the given tag.
     */
    public static TagDetailFragment newInstance(Tag tag, TagDetailFragment.Listener listener) {
        final Bundle bundle = new Bundle();
        bundle.putInt(ARG_TAG_ID, tag.getId());

        final TagDetailFragment fragment = new TagDetailFragment();
        fragment.listener = listener;
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both host checks throw IllegalStateException at attach time instead of failing later on
        // a cast.
        if (!(context instanceof CalvitiaMapUiApiProvider))
            throw new IllegalStateException(
                    "activity must implement " + CalvitiaMapUiApiProvider.class);
        if (!(getParentFragment() instanceof RoutingErrorHandler))
            throw new IllegalStateException("parent fragment must implement RoutingErrorHandler");
        routingErrorHandler = (RoutingErrorHandler) getParentFragment();
        // A listener from newInstance is kept, and the parent is used only when none was given;
        // one must be set by onCreate, which calls it.
        if (listener == null && getParentFragment() instanceof Listener)
            listener = (Listener) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final CalvitiaMapUiApiProvider provider = (CalvitiaMapUiApiProvider) requireActivity();
        mapUiApi = provider.provideCalvitiaUiApi();

        mapApi = mapUiApi.getMapApi();
        coreApi = mapApi.getCoreApi();

        context = getContext();
        final Application application = requireActivity().getApplication();

        // create tag detail viewmodel
        final ViewModelProvider.Factory factory = TagDetailViewModel.createProvider(application, mapUiApi.getMapApi());
        // Owned by this fragment, so each detail page gets its own instance.
        viewModel = new ViewModelProvider(this, factory).get(TagDetailViewModel.class);

        // create map viewmodel
        final ViewModelProvider.Factory mapViewModelFactory = MapViewModel.createProvider(application, mapUiApi);
        // Owned by the activity, so every fragment asking the same activity for MapViewModel gets
        // the same instance.
        mapViewModel = new ViewModelProvider(requireActivity(), mapViewModelFactory).get(MapViewModel.class);

        listener.onTagDetailFragmentCreated();
    }

    @Override
    public void onDestroy() {
        // The listener is told first, then the shared view model reference is dropped.
        listener.onTagDetailFragmentDestroyed();
        mapViewModel = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = TagDetailFragmentBinding.inflate(inflater, container, false);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        return binding.getRoot();
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // -1 if the argument is missing; init receives it either way.
        final int tagId = getArguments().getInt(ARG_TAG_ID, -1);
        viewModel.init(tagId);

        coreApi.analytics().updateScreen("MAP:SELECT_TAG", new AnalyticsImpl.AnalyticsBundleBuilder().build());

        binding.ivSingleCover.setClipToOutline(true);

        binding.btnEdit.setOnClickListener(v -> {

            // getValue returns null until the tag has loaded, and editTag receives that value as
            // is.
            final Tag tag = viewModel.getTagLiveData().getValue();

            listener.editTag(tag);

        });


        // delete
        binding.btnDelete.setOnClickListener(v -> {

            final Tag tag = viewModel.getTagLiveData().getValue();

            // Until the tag has loaded there is nothing to delete, so an error toast is shown
            // instead of the dialog.
            if (tag == null) {
                Toast.makeText(getContext(), getContext().getString(R.string.an_error_occurred), Toast.LENGTH_SHORT).show();
                return;
            }

            // show delete tag dialog
            final AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.delete_tag_title))
                    .setMessage(getString(R.string.delete_tag_message, tag.getName()) + "?")
                    .setPositiveButton(R.string.delete, (dialog, which) -> {

                        listener.deleteTag(tag);
                        // After asking the listener to delete, it goes back so this page of the
                        // deleted tag is left.
                        requireActivity().onBackPressed();

                    }).setNegativeButton(R.string.cancel, (dialog, which) -> {

                        dialog.dismiss();

                    }).create();
            // getButton returns null before the dialog is shown, so the Cancel button is coloured
            // in the show callback.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button btnCancel = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    btnCancel.setTextColor(getContext().getResources().getColor(R.color.calvitiaBlue));
                }
            });
            alertDialog.show();

        });


        // position map
        viewModel.getMercatorZoneLiveData().observe(getViewLifecycleOwner(), mercatorZone -> {

            // position map
            mapUiApi.getMapApi().mapView().camera().setCameraFollowUser(false);
            final UpdateMapEvent event = new UpdateMapEvent();
            event.setDuration(0.3f);
            event.setNewMapPos(mercatorZone);
            mapUiApi.getMapApi().mapView().camera().onUpdateMapEvent(event);
        });


        // observer: favorite
        viewModel.isFavoriteLiveData().observe(getViewLifecycleOwner(), favorite -> {
            // Set only on a real change; showing the stored state runs no save and no toast.
            if (binding.cbFavorite.isChecked() != favorite) {
                // The flag is raised only around this setChecked, so the change listener below
                // returns at once.
                ignoreFavoriteChange = true;
                binding.cbFavorite.setChecked(favorite);
                ignoreFavoriteChange = false;
            }
        });

        // listener: favorite (the box keeps no state of its own: one restored in a new view would
        // count as a change)
        binding.cbFavorite.setSaveEnabled(false);
        binding.cbFavorite.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (ignoreFavoriteChange) {
                return;
            }
            // A user toggle saves the new state and shows a matching toast: saved when checked,
            // removed when unchecked.
            if (isChecked) {
                viewModel.saveAsFavorite(true);
                Toast.makeText(getContext(), getContext().getString(R.string.saved), Toast.LENGTH_SHORT).show();

            } else {
                viewModel.saveAsFavorite(false);
                Toast.makeText(getContext(), getContext().getString(R.string.removed), Toast.LENGTH_SHORT).show();

            }
        });


        // listener: navigate
        binding.btnNavigate.setOnClickListener(v -> {
            // The route starts at the user's current location and ends at the tag.
            final ItineraryItem itineraryItem = ItineraryItem.createFromCurrentLocation(v.getResources());
            navigate(itineraryItem);
        });


        // observer: routing request error
        mapViewModel.getRoutingRequestErrorEvent().observe(getViewLifecycleOwner(), event -> {
            // Both checks end early when no error is to be handled, such as an empty or already
            // taken event.
            if (event == null) return;
            MapViewModel.RouteRequestError requestError = event.get();
            if (requestError == null) return;

            // Only the unknown-position error is handled here; other error types are ignored by
            // this page.
            if (requestError.errorType == RouteErrorType.UNKNOWN_USER_POSITION_WAYFINDING) {

                final RouteErrorType errorType = requestError.errorType;
                if (routingErrorHandler != null) {

                    // -1 as building id means no building is selected, which leads to the
                    // property's search list below.
                    final int selectBuildingId = mapApi.mapView().data().getSelectedLocation().getBuildingId();
                    final int selectPropertyId = mapApi.mapView().data().getSelectedLocation().getPropertyId();

                    if (selectBuildingId != -1) {

                        final SelectNearbyEntityList selectNearbyEntityList =
                                ((CalvitiaCoreApi) coreApi).assistedPositioning().getSelectNearbyEntityList(selectBuildingId);

                        // A null nearby list falls back to the property's search list, while an
                        // empty or null distance vector shows no chooser at all.
                        if (selectNearbyEntityList != null) {

                            final EntityZoneDistanceVector entityZoneDistances =
                                    selectNearbyEntityList.getEntityZoneDistances();

                            if (entityZoneDistances != null && !entityZoneDistances.isEmpty()) {
                                final List<EntityZoneDistance> distances =
                                        entityZoneDistances.stream().map(distance -> new EntityZoneDistance(distance)).collect(Collectors.toList());

                                final List<LocationChooserModel> locations = LocationChooserDialog.from(distances, coreApi);
                                showLocationChooserDialog(locations, errorType);
                            }

                        } else {
                            showSearchEntityList(selectPropertyId, errorType);
                        }

                    } else {
                        showSearchEntityList(selectPropertyId, errorType);
                    }
                }
            }
        });

        //add to the current itinerary
        binding.btnAddToItinerary.setOnClickListener(v -> {
            Tag tag = viewModel.getTagLiveData().getValue();
            if (tag != null) {
                // Nothing is added until the tag has loaded.
                mapViewModel.addTagToItinerary(tag);
            }
        });


        // TITLE
        viewModel.getTitleLiveData().observe(getViewLifecycleOwner(), title -> binding.tvTitle.setText(title));


        // image view: single
        viewModel.getTagTypeLiveData().observe(getViewLifecycleOwner(), tagType -> {
            // The tag type is not read; any value sets the same placeholder cover and tag icon.
            binding.ivSingleCover.setImageResource(R.drawable.placeholder_3x1);
            binding.ivLogo.setImageResource(R.drawable.ic_icon_tag);
        });

        // subtitle1
        viewModel.getBuildingNameLiveData().observe(getViewLifecycleOwner(), buildingName -> {
            // An empty or null building name hides the first subtitle instead of showing a blank
            // line.
            if (TextUtils.isEmpty(buildingName)) {

                binding.tvSubtitle1.setVisibility(View.GONE);

            } else {
                binding.tvSubtitle1.setVisibility(View.VISIBLE);
                binding.tvSubtitle1.setText(buildingName);
            }
        });

        // subtitle2b
        viewModel.getRelativeTimeSpanStringLiveData().observe(getViewLifecycleOwner(), relativeTimeSpan -> binding.tvSubTitle2b.setText(relativeTimeSpan));

        // subtitle2a
        viewModel.getDistanceLiveData().observe(getViewLifecycleOwner(), distance -> {
            if (!TextUtils.isEmpty(distance)) {

                // The distance is formatted into the string resource with the default locale.
                String distanceStr = String.format(Locale.getDefault(), getString(R.string.distance_1arg), distance);

                // setText replaces the old text, so the first value shows without a separator, and
                // a later one, arriving while the view still shows the earlier text, becomes " | "
                // plus the new distance.
                if (binding.tvSubTitle2a.getText().length() > 0) {
                    distanceStr = " | " + distanceStr;
                }

                binding.tvSubTitle2a.setText(distanceStr);
            } else {
                binding.tvSubTitle2a.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Does nothing until the tag has loaded; the route has two stops, the given start and then the
     * tag.
     */
    private void navigate(ItineraryItem fromItineraryItem) {
        final Tag tag = viewModel.getTagLiveData().getValue();
        if (tag == null) return;

        // The button stays disabled until the routing callback runs, so repeated taps do not send
        // more requests.
        binding.btnNavigate.setEnabled(false);

        final List<ItineraryItem> itineraryItems = new ArrayList<>();
        itineraryItems.add(fromItineraryItem);
        itineraryItems.add(ItineraryItem.createFromTag(tag));

        mapViewModel.requestRouting(itineraryItems, unusedEvent -> {
            final TagDetailFragmentBinding _binding = binding;
            if (_binding != null) {
                _binding.btnNavigate.setEnabled(true);
            }
        });
    }


    private void showSearchEntityList(int searchPropertyId, RouteErrorType errorType) {
        // The search entities are fetched asynchronously, and the chooser opens from the callback.
        coreApi.properties().getSearchEntityListByPropertyId(searchPropertyId, searchEntityList -> {
            final List<LocationChooserModel> locations = LocationChooserDialog.from(searchEntityList);
            showLocationChooserDialog(locations, errorType);
        });
    }


    private void showLocationChooserDialog(List<LocationChooserModel> locations, RouteErrorType errorType) {
        // The chooser appears for any non-empty list, otherwise nothing is shown. The lookup by
        // tag keeps a second chooser from opening over one already showing.
        if (locations != null && !locations.isEmpty()) {
            final LocationChooserDialog prev = (LocationChooserDialog) getChildFragmentManager().findFragmentByTag(LocationChooserDialog.TAG);
            if (prev == null) {

                final LocationChooserDialog locationChooserDialog = LocationChooserDialog.newInstance(errorType);
                locationChooserDialog.setLocations(locations);
                locationChooserDialog.show(getChildFragmentManager(), LocationChooserDialog.TAG);
            }
        }
    }


    @Override
    public void onLocationSelected(EntityZone location) {
        // A null choice is ignored; otherwise the chosen zone's entity is fetched and used as the
        // route's start.
        if (location == null) return;

        coreApi.properties().getEntity(location, entity -> {
            final ItineraryItem itineraryItem =
                    ItineraryItem.createFromSearchEntity(SearchEntity.from(entity));

            navigate(itineraryItem);
        });
    }


    @Override
    public void onSelectLocationManually() {
        // The detail panel is hidden while the user picks a zone and shown again once one is
        // chosen.
        binding.clTagDetail.setVisibility(View.GONE);
        mapUiApi.utils().chooseMercatorZone(mercatorZone -> {
            binding.clTagDetail.setVisibility(View.VISIBLE);

            // The picked zone is wrapped in a Tag named with the my_location string, so it can
            // serve as the route's start item.
            final Tag tag = new Tag("type1", context.getString(R.string.my_location), mercatorZone);
            final ItineraryItem item = ItineraryItem.createFromTag(tag);

            navigate(item);
        });
    }
}
