/*
 * Bottom panel showing the selected property, building and floor names, with an optional navigate
 * button. The host activity supplies the MapUiApi in onAttach, and onViewCreated uses it to report
 * the screen to analytics. The update methods post text changes to the view's queue, and navigate
 * taps go to a Listener passed to newInstance.
 */
package com.calvitia.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.UiParams;
import com.calvitia.ui.databinding.MapPropertyInfoFragmentBinding;
import com.calvitia.ui.map.dialog.MapBuildingInfoDialogListener;
import com.calvitia.ui.map.dialog.MapBuildingInfoFragment;

public class PropertyInfoFragment extends Fragment implements MapBuildingInfoDialogListener {

    public static final String TAG = "PropertyInfoFragment";

    private MapPropertyInfoFragmentBinding binding;
    private Listener listener;
    private MapUiApi mapUiApi;

    //region Lifecycle
    public static PropertyInfoFragment newInstance(Listener listener) {

        // The arguments bundle stays empty; the listener is kept only in a field, so a fragment
        // recreated by the system has none, and the click handler checks for null.
        Bundle args = new Bundle();

        PropertyInfoFragment fragment = new PropertyInfoFragment();
        fragment.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host must implement CalvitiaMapUiApiProvider. Otherwise mapUiApi stays null and the
        // analytics call in onViewCreated fails.
        if(context instanceof CalvitiaMapUiApiProvider) {
            mapUiApi = ((CalvitiaMapUiApiProvider)context).provideCalvitiaUiApi();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.map_property_info_fragment, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hides the navigate button when the itinerary feature is off; when it is on, the button
        // keeps its layout visibility.
        if(!UiParams.enableItinerary.get()) {
            binding.navigateBtn.setVisibility(View.GONE);
        }

        binding.navigateBtn.setOnClickListener(v -> {
            if(listener != null) {
                listener.onNavigateBtnClick();
            }
        });

        mapUiApi.getMapApi().getCoreApi().analytics().updateScreen("MAP:PROPERTY_INFO");
    }

    //endregion

    public void updateWithPropertyInfo(String propertyName) {
        // Posting lets callers use these methods from any thread; if the view does not exist yet
        // or is gone, the update is dropped.
        if(getView()!=null) {
            getView().post(() -> {
                binding.tvPropertyName.setText(propertyName);
                binding.tvBuildingName.setText("");
                binding.tvfloorName.setText("");
            });
        }
    }

    public void updateWithBuildingInfo(String propertyName, String buildingName) {
        if(getView()!=null) {
            getView().post(() -> {
                binding.tvPropertyName.setText(propertyName);
                // The building name is blanked when it equals the property name, e.g. "Mall" and
                // "Mall" show only "Mall"; propertyName must be non-null or equals throws inside
                // the posted task.
                binding.tvBuildingName.setText(propertyName.equals(buildingName)? "":buildingName);
                binding.tvfloorName.setText("");
            });
        }
    }

    public void updateWithFloorInfo(String propertyName, String buildingName, String floorName) {
        if(getView()!=null) {
            getView().post(() -> {
                binding.tvPropertyName.setText(propertyName);
                binding.tvBuildingName.setText(propertyName.equals(buildingName)? "":buildingName);
                // A non-empty floor gets a trailing comma, so "Level 2" shows as "Level 2,"; null
                // or empty is set as is and shows nothing.
                if (!TextUtils.isEmpty(floorName)) {
                    String displayFloorName = floorName + ",";
                    binding.tvfloorName.setText(displayFloorName);
                }else{
                    binding.tvfloorName.setText(floorName);
                }
                binding.tvfloorName.setVisibility(View.VISIBLE);
            });
        }
    }

    @Override
    public void dismissBuildingInfoDialog(MapBuildingInfoFragment fragment) {
        fragment.dismiss();
    }


    /**
     * Implemented by the host; invoked on each tap of the navigate button.
     */
    interface Listener {
        void onNavigateBtnClick();
    }
}
