/*
 * Shows a cancelable dialog that lists the locations of one searchable item lying in a given
 * building, so the user can pick one. newInstance keeps the searchable in a field and only the
 * building id in the arguments, so after the system recreates the dialog the searchable is gone
 * and onCreate dismisses it. onViewCreated resolves the core API and the Listener, builds one
 * MultiLocationModel per matching zone, hands the rows to MultiLocationsSearchableAdapter, then
 * fetches landmark names on a worker thread that update each row's LiveData. Tapping a row
 * dismisses the dialog and passes the zone and searchable to the Listener.
 */
package com.calvitia.ui.map.explore;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaCoreApiProvider;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.ChooseEntityInABuildingDialogFragmentBinding;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class ChooseEntityInABuildingDialogFragment extends DialogFragment {

    /**
     * Only newInstance calls this; the searchable lives in this field and is not written to the
     * arguments Bundle.
     */
    private ChooseEntityInABuildingDialogFragment(ISearchable searchable) {
        this.searchable = searchable;
    }

    /**
     * Used by the system when it recreates the dialog. The searchable is then lost, so the dialog
     * closes itself in onCreate.
     */
    public ChooseEntityInABuildingDialogFragment() {
    }

    public static final String TAG = "ChooseEntityInABuildingDialogFragment";
    /**
     * Arguments key under which newInstance stores the building id and onViewCreated reads it
     * back.
     */
    private final static String ARG_BUILDING_ID = "arg_building_id";
    private ChooseEntityInABuildingDialogFragmentBinding binding;
    private ISearchable searchable;
    private CoreApi coreApi;
    /**
     * Filled from the arguments in onViewCreated; stays 0 if no arguments were set.
     */
    private int buildingId;

    private Listener listener;

    /**
     * The building id goes into the arguments and so survives recreation, while the searchable
     * does not.
     */
    public static ChooseEntityInABuildingDialogFragment newInstance(ISearchable searchable, int buildingId) {
        ChooseEntityInABuildingDialogFragment fragment = new ChooseEntityInABuildingDialogFragment(searchable);
        Bundle args = new Bundle();
        args.putInt(ARG_BUILDING_ID, buildingId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // A null searchable means the dialog was recreated without newInstance, so there is
        // nothing to list; dismissAllowingStateLoss does not throw if state was already saved.
        if (searchable == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog attaches the returned root view itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.choose_entity_in_a_building_dialog_fragment, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Context context = getContext();
        // The hosting activity must implement CalvitiaCoreApiProvider, or this cast throws
        // ClassCastException.
        coreApi = ((CalvitiaCoreApiProvider) requireActivity()).provideCalvitiaCoreApi();

        if (getArguments() != null) {
            buildingId = getArguments().getInt(ARG_BUILDING_ID);
        }

        if (context != null) {
            // The listener is looked up on the context first and on the parent fragment only if
            // the context does not implement Listener.
            if (context instanceof Listener) {
                listener = (Listener) context;
            } else {
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof Listener) {
                    listener = (Listener) parentFragment;
                }
            }

            // This check runs even when searchable is null, so a host without a Listener fails
            // here in every case.
            if (listener == null) {
                throw new IllegalStateException(
                        String.format("to use %s, the parent fragment (%s) or activity (%s) should implement %s",
                                getClass().getSimpleName(),
                                getParentFragment(),
                                getActivity(),
                                Listener.class.getName()));
            }

            // With a null searchable the list is left empty, since onCreate has already asked for
            // dismissal.
            if(null != searchable) {
                final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                binding.rvExploreLocationOptionList.setLayoutManager(layoutManager);

                // On a click the dialog is dismissed first and the listener is called after, with
                // the zone taken from the clicked row.
                MultiLocationsSearchableAdapter searchableAdapter = new MultiLocationsSearchableAdapter(getViewLifecycleOwner(), model -> {
                    EntityZone entityZone = model.getEntityZone();
                    dismissAllowingStateLoss();
                    listener.onViewClicked(entityZone, searchable);
                });

                // May be null; rows then get no building or floor names and the adapter shows the
                // searchable's name instead.
                PropertyInfo propertyInfo = coreApi.properties().getInfo(searchable.getPropertyId());
                // Null zones are dropped and only zones in this building are kept; for zones in
                // buildings 3, 5 and 3 with buildingId 3, two rows result.
                List<MultiLocationModel> multiLocationModels = searchable.getEntityZones().stream()
                        .filter(Objects::nonNull).filter(entityZone -> entityZone.getBuildingId() == buildingId)
                        .map(entityZone -> {
                            MultiLocationModel multiLocationModel = new MultiLocationModel();
                            multiLocationModel.setEntityZone(entityZone);
                            multiLocationModel.setSearchEntityName(searchable.getName());
                            if (propertyInfo != null) {
                                BuildingInfo buildingInfo = propertyInfo.getBuildingInfos().get(entityZone.getBuildingId());
                                if (buildingInfo != null) {
                                    multiLocationModel.setBuildingName(buildingInfo.getShortName());
                                    FloorInfo floorInfo = buildingInfo.getFloorInfo(entityZone.getFloorId());
                                    if (floorInfo != null) {
                                        multiLocationModel.setFloorName(floorInfo.getLongName());
                                    }
                                }

                            }
                            return multiLocationModel;
                        }).collect(Collectors.toList());

                searchableAdapter.setItems(multiLocationModels);
                binding.rvExploreLocationOptionList.setAdapter(searchableAdapter);
                DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
                binding.rvExploreLocationOptionList.addItemDecoration(divider);
                binding.rvExploreLocationOptionList.setHasFixedSize(true);
                // The count is the number of filtered rows, e.g. two rows give "2 " followed by
                // the locations string.
                String numLocations = multiLocationModels.size() + " " + getString(R.string.locations);
                binding.tvExploreLocationOptionNumLocations.setText(numLocations);

                Glide.with(view.getContext())
                        .load(searchable.getIconUrl())
                        .into(binding.ivExploreLocationOptionLogo);

                binding.tvExploreLocationPropertyName.setText(searchable.getName());
                // Each landmark lookup blocks on get() until its result is ready, one row after
                // another, on a worker thread so the dialog shows meanwhile. Any exception becomes
                // an empty name, which hides the landmark line in that row.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                // All rows go through one task, so a slow lookup delays every later row's
                // landmark.
                executor.execute(() -> multiLocationModels.forEach(multiLocationModel -> {
                    try {
                        String landmarkName = multiLocationModel.getEntityZone().fetchNearbyLandmarkName(
                                coreApi.utilities().getMetaDataRepository(),
                                searchable.getName()
                        ).get();
                        multiLocationModel.setNearByLandmarkName(landmarkName);
                    } catch (Exception e) {
                        multiLocationModel.setNearByLandmarkName("");
                    }
                }));
                // shutdown lets the task already submitted run to the end and only refuses new
                // tasks.
                executor.shutdown();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        if (context != null) {
            Activity activity = (Activity) context;
            Dialog dialog = getDialog();
            if (activity != null && dialog != null) {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                Window window = dialog.getWindow();
                if (window != null) {
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                }
            }
        }
    }

    /**
     * Implemented by the hosting activity or the parent fragment; receives the chosen zone with
     * the searchable it belongs to.
     */
    public interface Listener {
        void onViewClicked(EntityZone entityZone, ISearchable searchable);
    }

}
