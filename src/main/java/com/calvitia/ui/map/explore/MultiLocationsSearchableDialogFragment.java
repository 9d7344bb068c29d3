/*
 * Shows, as a centred dialog, the locations belonging to one search entity, with its name, icon
 * and location count, and hands the user's choice back through Listener. init must run before the
 * fragment is created, because onCreate builds the view model from mapUiApi and onViewCreated
 * reads the entity and coreApi. The view model receives the entity, and its two LiveData streams
 * drive the list contents and the visibility of the nearest-location button. onResume then sizes
 * the dialog window.
 */
package com.calvitia.ui.map.explore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.MultiLocationsSearchableDialogFragmentBinding;

public class MultiLocationsSearchableDialogFragment extends DialogFragment {

    public static final String TAG = "MultiLocationsSearchableDialogFragment";
    private MultiLocationsSearchableDialogFragmentBinding binding;

    /**
     * Set only through init, not through fragment arguments, so an instance the system recreates
     * has this null and onViewCreated dismisses it.
     */
    private SearchEntity searchEntity;
    private CoreApi coreApi;

    private Listener listener;

    private ExploreLocationOptionDialogViewModel viewModel;

    private MapUiApi mapUiApi;

    public static MultiLocationsSearchableDialogFragment newInstance() {
        return new MultiLocationsSearchableDialogFragment();
    }

    /**
     * Keeps the collaborators for the later lifecycle callbacks. coreApi is resolved here once
     * through mapUiApi.getMapApi(), so mapUiApi must not be null.
     */
    public void init(SearchEntity entity, MapUiApi mapUiApi, Listener listener) {
        searchEntity = entity;
        this.listener = listener;

        this.mapUiApi = mapUiApi;
        this.coreApi = mapUiApi.getMapApi().getCoreApi();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);

        // The factory receives mapUiApi, so init must already have run; the view model is scoped
        // to this fragment.
        viewModel = new ViewModelProvider(this, ExploreLocationOptionDialogViewModel.createProvider(getActivity().getApplication(), mapUiApi))
                .get(ExploreLocationOptionDialogViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(
                inflater,
                R.layout.multi_locations_searchable_dialog_fragment,
                container,
                false
        );

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Context context = getContext();

        // There is nothing to show without an entity, for example after a recreation in which init
        // was not called again.
        if (searchEntity == null) {
            dismiss();
            return;
        }

        // A row tap dismisses first, allowing state loss so the call does not throw if state is
        // already saved, and then reports the tapped zone together with the entity.
        MultiLocationsSearchableAdapter adapter = new MultiLocationsSearchableAdapter(getViewLifecycleOwner(), model -> {
            EntityZone entityZone = model.getEntityZone();
            dismissAllowingStateLoss();
            listener.onViewClicked(entityZone, searchEntity);
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
        );
        binding.rvExploreLocationOptionList.setLayoutManager(layoutManager);
        binding.rvExploreLocationOptionList.setAdapter(adapter);
        binding.rvExploreLocationOptionList.addItemDecoration(new DividerItemDecoration(binding.rvExploreLocationOptionList.getContext(), DividerItemDecoration.VERTICAL));

        binding.rvExploreLocationOptionList.scrollToPosition(0);


        binding.tvExploreLocationPropertyName.setText(searchEntity.getName());
        // The icon is optional; without a URL the image view keeps its layout default. Otherwise
        // the corners are rounded with an 8 pixel radius and the image is then fitted inside the
        // view.
        if (searchEntity.getIconUrl() != null) {
            Glide.with(view.getContext())
                    .load(searchEntity.getIconUrl())
                    .transform(new MultiTransformation<>(new RoundedCorners(8), new FitCenter()))
                    .into(binding.ivExploreLocationOptionLogo);
        }

        // Gives the view model the entity whose location list and nearest-button state the
        // observers below receive.
        viewModel.init(searchEntity);

        viewModel.getShowNearestButton().observe(getViewLifecycleOwner(), show -> {
            if (show) {
                binding.btnNavigateClosestLocation.setVisibility(View.VISIBLE);
            } else {
                binding.btnNavigateClosestLocation.setVisibility(View.GONE);
            }
        });

        viewModel.getMultiLocationListLiveData().observe(getViewLifecycleOwner(), locations -> {
            // A null emission is ignored and leaves the previous list and count. A list of 3, for
            // example, fills the adapter and shows the n_locations string formatted with 3.
            if (locations == null) return;

            adapter.setItems(locations);

            String numOfLocations = getString(R.string.n_locations, locations.size());
            binding.tvExploreLocationOptionNumLocations.setText(numOfLocations);
        });


        // Unlike a row tap, this does not dismiss the dialog; the fragment itself is passed so the
        // listener can decide. Nothing happens when the adapter has no nearest item.
        binding.btnNavigateClosestLocation.setOnClickListener(v -> {
            MultiLocationModel nearest = adapter.getNearestItem();
            if (nearest != null) {
                EntityZone entityZone = nearest.getEntityZone();
                listener.navigateClosestLocationClicked(this, searchEntity.getName(), entityZone);
            }
        });

        // Records this screen under a fixed analytics name each time the view is created.
        coreApi.analytics().updateScreen("OUTDOOR:EXPLORE_LIST");
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        if (context != null) {
            Activity activity = (Activity) context;
            Dialog dialog = getDialog();

            if (activity != null && dialog != null) {
                Window window = dialog.getWindow();

                if (window != null) {
                    DisplayMetrics metrics = requireActivity().getResources().getDisplayMetrics();
                    int dialogWidth = (int) (metrics.widthPixels * 0.93); // 93% of device screen width
                    int dialogHeight = (int) (metrics.heightPixels * 0.5); // 50% of device screen height

                    window.setGravity(Gravity.CENTER);
                    window.setLayout(dialogWidth, dialogHeight);
                    window.getDecorView();
                }
            }
        }
    }

    /**
     * Implemented by the host to receive the user's choice; both callbacks get the chosen
     * EntityZone.
     */
    public interface Listener {
        void navigateClosestLocationClicked(MultiLocationsSearchableDialogFragment dialogFragment, String propertyName, EntityZone entityZone);

        void onViewClicked(EntityZone entityZone, SearchEntity searchEntity);
    }

}
