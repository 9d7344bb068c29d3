/*
 * Shows a location chosen on the map and offers a route to it. It observes the activity-scoped
 * MapViewModel's arbitrary-location event and fills the title and subtitle with the floor and
 * building names. For point shapes it also builds a Tag from the point's Mercator coordinates,
 * switches the map to that floor and sets a pin there. The navigate button sends a two-stop
 * itinerary, from the current location to that tag, to the view model for routing. selectedTag is
 * the state shared between the observer and the button handler.
 */
package com.calvitia.ui.map.arbitrary_location;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.Zone;
import com.calvitia.positioning.core.utils.calcs.MapCalc;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.databinding.ArbitraryLocationFragmentBinding;
import com.calvitia.ui.map.MapViewModel;
import com.calvitia.ui.models.beans.map.ItineraryItem;

import java.util.ArrayList;
import java.util.List;

public class ArbitraryLocationFragment extends Fragment {
    public static final String TAG = ArbitraryLocationFragment.class.getSimpleName();

    /**
     * Comes from the host activity, which must implement CalvitiaMapUiApiProvider, or the cast in
     * onCreate throws ClassCastException.
     */
    private MapUiApi mapUiApi;
    private MapViewModel viewModel;
    private ArbitraryLocationFragmentBinding binding;
    /**
     * Written only by the observer when a point location arrives, and read by the navigate button
     * as the destination.
     */
    private Tag selectedTag;

    public static ArbitraryLocationFragment newInstance() {
        Bundle args = new Bundle();

        ArbitraryLocationFragment fragment = new ArbitraryLocationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model factory needs this API, so it must be fetched before the view model is
        // created.
        mapUiApi = ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi();
        ViewModelProvider.Factory viewModelFactory = MapViewModel.createProvider(requireActivity().getApplication(), mapUiApi);
        // Scoping to the activity gives every fragment of that activity that uses this provider
        // one shared MapViewModel and its LiveData.
        viewModel = new ViewModelProvider(requireActivity(), viewModelFactory)
                .get(MapViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.arbitrary_location_fragment, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bound to the view lifecycle, so events stop arriving once the view is destroyed and
        // binding is not touched without a view.
        viewModel.getShowArbitraryLocationLiveData().observe(getViewLifecycleOwner(), locationEvent -> {
            if (locationEvent == null)
                return;

            // A null wrapper and a null payload from get() are both ignored, leaving the texts and
            // pin unchanged.
            ArbitraryLocation location = locationEvent.get();
            if (location == null)
                return;

            // get building and floor info
            BuildingInfo buildingInfo = mapUiApi.getMapApi().getCoreApi().buildings().getBuildingInfo(location.getZone().getBuildingId());
            FloorInfo floorInfo = null;
            if (buildingInfo != null) {
                floorInfo = buildingInfo.getFloorInfo(location.getZone().getFloorId());

                String buildingName;
                // TextUtils.isEmpty treats null and "" alike, so a missing long name falls back to
                // the short name.
                if (!TextUtils.isEmpty(buildingInfo.getLongName()))
                    buildingName = buildingInfo.getLongName();
                else
                    buildingName = buildingInfo.getShortName();

                binding.tvSubtitle.setText(buildingName);
            }

            String floorName = getString(R.string.fixed_location);
            if (floorInfo != null) {
                if (!TextUtils.isEmpty(floorInfo.getLongName()))
                    floorName = floorInfo.getLongName();
                else
                    floorName = floorInfo.getShortName();
            }
            binding.tvTitle.setText(floorName);

            // Only point shapes get a tag and a pin. Any other type updates the texts only, so
            // selectedTag keeps its earlier value. toLowerCase makes "Point" and "POINT" match
            // too.
            if (location.getShape().type.toLowerCase().equals("point")) {
                Zone thisZone = location.getZone();
                // get the x and y in mercator
                Mercator mercator = MapCalc.toMercator(location.getShape().coordinates.get(1), location.getShape().coordinates.get(0));

                // Make a zone with a meter base coordinate
                MercatorZone mz = new MercatorZone(thisZone.getPropertyId(), thisZone.getBuildingId(), thisZone.getFloorId(), mercator.getX(), mercator.getY());

                // The floor name shown as the title also becomes the tag's label, so the routing
                // destination carries the same text.
                selectedTag = new Tag(Tag.TAG_TYPE_DEFAULT, floorName, mz);

                // Camera follow is turned off before pinning, so following the user does not move
                // the view away from the pin; the map shows the pin's building and floor.
                mapUiApi.getMapApi().mapView().camera().setCameraFollowUser(false);
                // The map switches to the pin's floor before placing the pin, so the pin appears
                // on the floor being viewed.
                mapUiApi.getMapApi().data().switchFloor(thisZone.getBuildingId(), thisZone.getFloorId());
                mapUiApi.getMapApi().mapView().customPlot().setMapPin(selectedTag.toMercatorZone());
            }
        });

        Resources resources = view.getResources();
        // The button stays disabled while a request is in flight, so repeated taps cannot send
        // duplicate routing requests.
        binding.btnNavigate.setOnClickListener(v -> {
            binding.btnNavigate.setEnabled(false);

            List<ItineraryItem> itinerary = new ArrayList<>();
            itinerary.add(ItineraryItem.createFromCurrentLocation(resources));
            itinerary.add(ItineraryItem.createFromTag(selectedTag));

            // request routing
            viewModel.requestRouting(itinerary, result -> {
                if (binding != null) {
                    // The button is re-enabled whatever the routing result.
                    binding.btnNavigate.setEnabled(true);
                }
            });
        });
    }
}
