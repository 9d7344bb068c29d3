/*
 * A cancellable dialog that lists candidate start locations, filters them by search text, and
 * reports the chosen one to its host as an EntityZone. Callers create it with newInstance, build
 * rows with one of the static from methods (from nearby entity distances or from a collection of
 * search entities) and pass them through setLocations before showing it. The host, either the
 * context or the parent fragment, must implement EventListener, which also receives the request to
 * choose a location manually.
 */
package com.calvitia.ui.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SearchView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.calvitia.corepositioning.cppObjects.swig.RouteErrorType;
import com.calvitia.positioning.BuildingSearchEntities;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaCoreApiProvider;
import com.calvitia.positioning.coreObjects.BuildingData;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.EntityZoneDistance;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.positioning.util.AndroidCoreHelper;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.LocationChooserDialogBinding;
import com.calvitia.ui.map.adapters.LocationChooserAdapter;
import com.calvitia.ui.models.internal.LocationChooserModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class LocationChooserDialog extends DialogFragment implements LocationChooserAdapter.EventListener {

    public static final String TAG = LocationChooserDialog.class.getSimpleName();
    private static final String ARG_ROUTE_RESPONSE_ERROR = "arg_route_response_error_type";
    private LocationChooserDialogBinding binding;
    private EventListener listener;
    /**
     * Set by setLocations and handed to the adapter in onCreateView, so it must be set before the
     * view is created; it is held only in this field, not in the arguments bundle.
     */
    private List<LocationChooserModel> locations;
    /**
     * Read from the arguments in onCreateView; only UNKNOWN_USER_POSITION_WAYFINDING changes the
     * dialog message.
     */
    private RouteErrorType routeErrorType;
    private CoreApi coreApi;

    public LocationChooserDialog() {
        super();
    }

    public static LocationChooserDialog newInstance(RouteErrorType routeErrorType) {
        LocationChooserDialog dialog = new LocationChooserDialog();
        Bundle args = new Bundle();
        // RouteErrorType is stored as a Serializable and cast back in onCreateView.
        args.putSerializable(ARG_ROUTE_RESPONSE_ERROR, routeErrorType);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Returns null for null input. The building is taken from the first entry that has a zone.
     */
    public static List<LocationChooserModel> from(List<EntityZoneDistance> entityZoneDistances, CoreApi coreApi) {
        if (entityZoneDistances == null) {
            return null;
        }

        // Rows from the nearby list come first, followed by rows from the building's search
        // entities.
        List<LocationChooserModel> locationChooserList = new ArrayList<>();
        Set<Integer> entityIds = new HashSet<>();

        for (EntityZoneDistance entityZoneDistance : entityZoneDistances) {
            EntityZone entityZone = entityZoneDistance.getEntityZone();
            if (entityZone != null) {
                Entity entity = coreApi.properties().getCachedEntity(entityZone);
                // Entities are looked up in the cache; a missing entry or a non-positive id
                // produces no row.
                if (entity != null && entity.getEntityId() > 0) {
                    // Only entities with a positive floor id are remembered for the duplicate
                    // check, so one with floor id 0 can appear again in the building pass.
                    if (entity.getFloorId() > 0) {
                        entityIds.add(entity.getEntityId());
                    }
                    if (!entity.getName().isEmpty()) {
                        locationChooserList.add(new LocationChooserModel(entity.getName(), entityZone));
                    }
                }
            }
        }

        // Example: zones [null, building 12, building 15] yield 12; if every zone is null, -1 is
        // used.
        int buildingId = entityZoneDistances.stream().map(EntityZoneDistance::getEntityZone).filter(Objects::nonNull)
                .findFirst().map(EntityZone::getBuildingId).orElse(-1);
        BuildingData buildingData = coreApi.buildings().getCachedBuildingData(buildingId);
        if (buildingData != null) {
            BuildingSearchEntities buildingSearchEntities = buildingData.getBuildingSearchEntities();
            if (buildingSearchEntities != null) {
                for (SearchEntity searchEntity : buildingSearchEntities.getSearchEntityMap().values()) {
                    String name = searchEntity.getName();

                    if (name == null || name.isEmpty()) {
                        continue;
                    }

                    // skip entities already collected from the nearby list
                    for (EntityZone entityZone : searchEntity.getEntityZones()) {
                        // Example: with entity 7 recorded, a search entity with zones for entities
                        // 7 and 9 adds a row only for 9.
                        if (entityZone != null && !entityIds.contains(entityZone.getEntityId())) {
                            LocationChooserModel locationChooserModel = new LocationChooserModel(name, entityZone);
                            if (searchEntity != null && searchEntity.getCategoryName() != null) {
                                // The category name is copied only when present, in both
                                // overloads.
                                locationChooserModel.setCategoryName(searchEntity.getCategoryName());
                            }
                            locationChooserList.add(locationChooserModel);
                        }
                    }
                }
            }
        }

        return locationChooserList;
    }

    public static List<LocationChooserModel> from(Collection<SearchEntity> searchEntities) {
        // Returns null for null input, like the other overload; showLocationChooserDialog shows
        // nothing for a null or empty list.
        if (searchEntities == null) {
            return null;
        }

        List<LocationChooserModel> locationChooserList = new ArrayList<>();

        for (SearchEntity searchEntity : searchEntities) {
            String name = searchEntity.getName();

            if (name == null || name.isEmpty()) {
                continue;
            }

            for (EntityZone entityZone : searchEntity.getEntityZones()) {
                // Each named search entity yields one row per zone with a positive entity id, e.g.
                // zones for entities 4 and 0 give one row, for 4.
                if (entityZone == null || entityZone.getEntityId() <= 0) {
                    continue;
                }

                LocationChooserModel locationChooserModel = new LocationChooserModel(name, entityZone);

                if (searchEntity != null && searchEntity.getCategoryName() != null) {
                    locationChooserModel.setCategoryName(searchEntity.getCategoryName());
                }

                locationChooserList.add(locationChooserModel);
            }
        }

        return locationChooserList;
    }

    public void setLocations(List<LocationChooserModel> locations) {
        this.locations = locations;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Allows the dialog to be cancelled by the user.
        setCancelable(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.location_chooser_dialog, container, false);

        Context context = getContext();
        // The context is checked first, so an activity implementing EventListener wins over a
        // parent fragment that also does.
        if (context instanceof EventListener) {
            this.listener = ((EventListener) context);
        } else {
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof EventListener) {
                this.listener = (EventListener) parentFragment;
            }
        }

        // Without a listener no choice could be reported, so creating the view fails with a
        // message naming the parent fragment and the activity.
        if (listener == null) {
            throw new IllegalStateException(String.format("to use %s, the parent fragment (%s) or activity (%s) should implement %s",
                    this.getClass().getSimpleName(), getParentFragment(), getActivity(), EventListener.class.getName()));
        }

        if (getArguments() != null) {
            routeErrorType = (RouteErrorType) getArguments().getSerializable(ARG_ROUTE_RESPONSE_ERROR);
        }

        // The activity must provide the core API, which the adapter receives along with the rows.
        coreApi = ((CalvitiaCoreApiProvider) requireActivity()).provideCalvitiaCoreApi();

        LocationChooserAdapter adapter = new LocationChooserAdapter(coreApi, locations, this);

        binding.rvLocationList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        binding.rvLocationList.setAdapter(adapter);

        binding.ibClose.setOnClickListener(view -> dismiss());

        // The types are compared through swigValue(); any other error type keeps the layout's
        // message.
        if (routeErrorType != null && routeErrorType.swigValue() == RouteErrorType.UNKNOWN_USER_POSITION_WAYFINDING.swigValue()) {
            binding.tvDialogMessage.setText(R.string.err_routing_unknown_user_pos_wayfinding);
        }

        binding.svSearchLocation.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every text change reruns the adapter's filter; returning false leaves
                // SearchView's default handling in place.
                adapter.getFilter().filter(newText);
                return false;
            }
        });

        binding.btnSetLocationManually.setOnClickListener(view -> {
            // The host is told before the dialog dismisses itself.
            if (listener != null) {
                listener.onSelectLocationManually();
            }
            dismiss();
        });

        binding.svSearchLocation.clearFocus();
        // The dialog opens with no focus on the search field and the keyboard hidden.
        AndroidCoreHelper.Companion.hideKeyboard(getActivity());

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        Context context = getContext();
        if (context != null) {
            // The context is cast to Activity, so the dialog must be attached to an activity.
            Activity activity = (Activity) context;
            Dialog dialog = getDialog();
            if (activity != null && dialog != null) {
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                Window window = dialog.getWindow();
                if (window != null) {
                    // Stretches the dialog to the full window width with its height following the
                    // content, reapplied on each resume.
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                }
            }
        }
    }

    @Override
    public void onLocationSelected(int propertyId, int buildingId, int floorId, int entityId) {
        // Dismisses first, then rebuilds the EntityZone from the four ids the adapter reported and
        // forwards it to the host.
        dismiss();
        EntityZone entityZone = new EntityZone(propertyId, buildingId, floorId, entityId);
        listener.onLocationSelected(entityZone);
    }

    /**
     * Host callbacks: one for a chosen EntityZone, one for a request to pick the location
     * manually.
     */
    public interface EventListener {
        void onLocationSelected(EntityZone entityZone);
        void onSelectLocationManually();
    }
}
