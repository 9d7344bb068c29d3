/*
 * Hosts the map screen: onCreate reads an optional property id and JSON custom params from the
 * intent, builds the core, map and UI APIs in a chain, and starts SDK initialization through
 * setupCalvitiaSdk. The MapViewModel drives the screen through two LiveData values, one that shows
 * the map view once the property list loads and one that controls the progress bar. Activity
 * lifecycle events are passed on to all three APIs. Child fragments get the same API instances
 * through the provider methods.
 */
package com.calvitia.ui.map;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.calvitia.map.MapApi;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.SdkError;
import com.calvitia.positioning.SdkStatusUpdate;
import com.calvitia.ui.CustomParams;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.CalvitiaMapActivityBinding;

/**
 * Hosts the map UI and hands the core, map and UI APIs to child fragments through
 * CalvitiaMapUiApiProvider.
 */
public class CalvitiaMapActivity extends AppCompatActivity implements CalvitiaMapUiApiProvider {

    /**
     * Intent extra key for the int property to preselect; a missing extra leaves -1, and only
     * values above zero cause a selection in onSuccess.
     */
    public static final String SET_PROPERTY_ID = "Set_Property_Id";
    /**
     * Intent extra key for a JSON string that Gson decodes into CustomParams.
     */
    public static final String SET_CUSTOM_PARAMS_JSON = "Set_Custom_Params_Json";

    private CalvitiaMapActivityBinding binding;
    MapViewModel viewModel;
    protected MapUiApi mapUiApi;
    protected MapApi mapApi;
    protected CoreApi coreApi;
    /**
     * Stays -1 unless the intent carries SET_PROPERTY_ID; read later by the init callback.
     */
    private int setPropertyId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.calvitia_map_activity);

        setPropertyId = -1;
        String jsonCustomParams = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            setPropertyId = bundle.getInt(SET_PROPERTY_ID, -1);
            jsonCustomParams = bundle.getString(SET_CUSTOM_PARAMS_JSON, null);
        }

        CustomParams customParams = null;
        if (jsonCustomParams != null) {
            // Custom params arrive as JSON in the intent. When they are absent, setupCalvitiaSdk
            // builds defaults.
            customParams = new Gson().fromJson(jsonCustomParams, CustomParams.class);
        }

        // Order matters: the map API is built from the core API and the UI API from the map API.
        coreApi = CalvitiaCoreApi.newInstance(this);
        mapApi = CalvitiaMapApi.newInstance(this, coreApi);
        mapUiApi = CalvitiaMapUiApi.newInstance(this, mapApi);

        binding = DataBindingUtil.setContentView(this, R.layout.calvitia_map_activity);

        // The factory hands mapUiApi to the view model; ViewModelProvider uses it only when no
        // MapViewModel exists yet for this activity.
        final ViewModelProvider.Factory factory = MapViewModel.createProvider(this.getApplication(), mapUiApi);
        viewModel = new ViewModelProvider(this, factory).get(MapViewModel.class);

        // Only a SUCCESS result changes anything; any other result leaves the map view's
        // visibility as it was.
        viewModel.getPropertyListInitResult().observe(this, propertyListInitResult -> {
            if (propertyListInitResult.getResultType() == PropertyListInitResult.ResultType.SUCCESS) {
                mapUiApi.customUi().setMapViewVisibility(View.VISIBLE);
            }
        });

        // A value of 0 shows the progress bar, and any other value hides it and detaches this
        // observer.
        viewModel.getMainScreenLoadingProgress().observe(this, loadingStatus -> {
            if (loadingStatus == 0) {
                showProgressBar();
            } else {
                hideProgressBar();
                viewModel.getMainScreenLoadingProgress().removeObservers(this);    //Remove observer to prevent progress bar re-appearing.
            }

        });
        // Shows the progress bar before SDK setup begins; it stays until a nonzero value arrives.
        viewModel.setMainScreenLoadingProgress(0);
        setupCalvitiaSdk(customParams);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The binding observes LiveData only between onStart and onStop, where onStop clears the
        // owner.
        binding.setLifecycleOwner(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        coreApi.lifecycle().onResume();
        mapApi.lifecycle().onResume();
        mapUiApi.lifecycle().onResume();
    }

    @Override
    public void onPause() {
        // Pause runs in the reverse of the onResume order: UI first, then map, then core.
        mapUiApi.lifecycle().onPause();
        mapApi.lifecycle().onPause();
        coreApi.lifecycle().onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        binding.setLifecycleOwner(null);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (mapUiApi != null) {

            // The UI API gets the first chance at the back press; true means it handled it and the
            // activity does not close.
            if (mapUiApi.lifecycle().onBackPressed()) {
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        mapUiApi.lifecycle().onDestroy();
        mapApi.lifecycle().onDestroy();
        coreApi.lifecycle().onDestroy();
        // Runs after all three lifecycle onDestroy calls.
        mapUiApi.customUi().setMapViewVisibility(View.GONE);
        super.onDestroy();
    }

    /**
     * Supplied params get the activity and both container views set here, since intent JSON cannot
     * carry these objects. Without params, defaults are built around the same containers.
     */
    public void setupCalvitiaSdk(CustomParams customParams) {

        FrameLayout baseMapContainerView = binding.flBaseMap;
        FrameLayout mapUiContainerView = binding.flMapUi;
        CustomParams params;
        if (customParams == null) {
            params = CustomParams.newBuilder(this, baseMapContainerView, mapUiContainerView).build();
        } else {
            params = customParams;
            customParams.setActivity(this);
            customParams.setBaseMapContainerView(baseMapContainerView);
            customParams.setMapUiContainerView(mapUiContainerView);
        }

        mapUiApi.setup().initialize(params, new MapUiApi.MapUiInitCallback() {
            @Override
            public void onCoreInitialized() {
            }

            @Override
            public void onMapInitialized() {

            }

            @Override
            public void onStatusUpdate(SdkStatusUpdate sdkStatusUpdate) {

            }

            @Override
            public void onSuccess() {
                // The property from the intent is selected first, so the property list setup
                // starts from it.
                if (setPropertyId > 0) {
                    // Runs before setupPropertyList, so the list setup sees this property as
                    // selected.
                    mapApi.data().selectPropertyAndDrawIfNeeded(setPropertyId, null);
                }
                // The result of this call feeds the propertyListInitResult observer registered in
                // onCreate.
                viewModel.setupPropertyList();
            }

            @Override
            public void onFailure(SdkError sdkError) {
                viewModel.sdkInitFailure(sdkError);
                // View.GONE is nonzero, so the loading observer hides the progress bar and stops
                // observing.
                viewModel.setMainScreenLoadingProgress(View.GONE);
            }
        }, new CoreApi.LocationServicesCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(SdkError sdkError) {

            }
        });
    }

    public void hideProgressBar() {
        binding.progressBar.setVisibility(View.GONE);
    }

    public void showProgressBar() {
        binding.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public MapUiApi provideCalvitiaUiApi() {
        return mapUiApi;
    }

    @Override
    public MapApi provideCalvitiaMapApi() {
        return mapApi;
    }

    @Override
    public CoreApi provideCalvitiaCoreApi() {
        return coreApi;
    }
}
