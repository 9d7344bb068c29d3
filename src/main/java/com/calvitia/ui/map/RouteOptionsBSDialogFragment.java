package com.calvitia.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.calvitia.positioning.CoreApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.MapRouteOptionsFragmentBinding;
import com.calvitia.ui.managers.PreferenceManager;
import com.calvitia.ui.models.beans.map.RouteOptions;

/**
 * Bottom sheet for choosing route type and which level changes routing may use. The chosen options
 * are only persisted when Apply is pressed.
 */
public class RouteOptionsBSDialogFragment extends BottomSheetDialogFragment {

    @SuppressWarnings("unused")
    public static final String TAG = "RouteOptionsBSDialogFragment";

    private MapRouteOptionsFragmentBinding binding;
    private CoreApi coreApi;
    // true while the master switch sets the child options, so their listeners leave it alone
    private boolean applyingAccessibility;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (!(context instanceof CalvitiaMapUiApiProvider)) {
            throw new IllegalStateException("activity must implement " + CalvitiaMapUiApiProvider.class);
        }
        // Throws if the host activity does not provide the map UI API. coreApi must be set here
        // because onViewCreated reports the screen through it.
        coreApi = ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi().getMapApi().getCoreApi();
    }

    @Override
    public int getTheme() {
        return R.style.AppBottomSheetDialogTheme;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.map_route_options_fragment, container, false);
        // bind to the lifecycle of the view, as this is a Fragment with a view created lifecycle
        binding.setLifecycleOwner(getViewLifecycleOwner());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // pre-select current options set
        RouteOptions routeOptions = PreferenceManager.getInstance(getContext()).getRouteOptions();
        // With saved options, the toggles mirror them exactly. Apply keeps its layout-defined
        // enabled state, because updateApplyButtonState is not called on this branch.
        if (routeOptions != null) {
            boolean isShortestRoute = routeOptions.isShortestRoute();
            binding.routeOptionsSetRouteShortest.setChecked(isShortestRoute);
            // The two route types are kept mutually exclusive. Only the shortest-route state is
            // saved on Apply, and the order option is its complement.
            binding.routeOptionsSetRouteOrder.setChecked(!isShortestRoute);

            boolean isAccessible = routeOptions.isAccessibilityRequired();
            boolean isStairs = routeOptions.isAllowStairs();
            boolean isElevators = routeOptions.isAllowElevators();
            boolean isEscalator = routeOptions.isAllowEscalators();
            // update accessibility toggles
            binding.routeOptionsAccessibility.setChecked(isAccessible);
            binding.routeOptionsElevators.setChecked(isElevators);
            binding.routeOptionsStairs.setChecked(isStairs);
            binding.routeOptionsEscalators.setChecked(isEscalator);
            // The child toggles are locked only for the exact accessible preset: accessibility on
            // with elevators as the only allowed option. Any other saved mix leaves all three
            // editable.
            if (isAccessible && !isStairs && isElevators && !isEscalator) {
                binding.routeOptionsStairs.setEnabled(false);
                binding.routeOptionsElevators.setEnabled(false);
                binding.routeOptionsEscalators.setEnabled(false);
            } else {
                binding.routeOptionsStairs.setEnabled(true);
                binding.routeOptionsElevators.setEnabled(true);
                binding.routeOptionsEscalators.setEnabled(true);
            }
        } else {
            // With nothing saved, the defaults are accessibility off and stairs, elevators and
            // escalators all checked and enabled.
            onAccessibilityChanged(false);
        }

        // auto toggle accessibility
        binding.routeOptionsStairs.setOnCheckedChangeListener((button, isChecked) -> updateAccessibilityState());
        // Listeners are attached only after the saved state is restored, so pre-selection triggers
        // none of the handlers below.
        binding.routeOptionsElevators.setOnCheckedChangeListener((button, isChecked) -> updateAccessibilityState());
        binding.routeOptionsEscalators.setOnCheckedChangeListener((button, isChecked) -> updateAccessibilityState());
        // auto-toggle all accessibility toggles
        binding.routeOptionsAccessibility.setOnCheckedChangeListener((button, isChecked) ->onAccessibilityChanged(isChecked));

        // configure buttons
        binding.routeOptionsApply.setOnClickListener(v -> {
            // extract current state to options
            RouteOptions options = new RouteOptions();
            options.setAccessibilityRequired(binding.routeOptionsAccessibility.isChecked());
            options.setAllowElevators(binding.routeOptionsElevators.isChecked());
            options.setAllowEscalators(binding.routeOptionsEscalators.isChecked());
            options.setAllowStairs(binding.routeOptionsStairs.isChecked());
            // An example of the stored result: accessible preset plus shortest route gives
            // accessibility=true, elevators=true, escalators=false, stairs=false,
            // shortestRoute=true.
            options.setShortestRoute(binding.routeOptionsSetRouteShortest.isChecked());
            // persist the selected options
            PreferenceManager.getInstance(getContext()).addRouteOptions(options);
            // Allowing state loss means Apply does not throw if the host state has already been
            // saved.
            dismissAllowingStateLoss();
        });
        binding.ivCloseRoute.setOnClickListener(v -> dismiss());

        // The analytics screen name is reported each time the view is created.
        coreApi.analytics().updateScreen("MAP:ROUTE_OPTIONS");
    }

    // if any accessibility option was changed, update the master accessibility switch
    private void updateAccessibilityState() {
        if (applyingAccessibility) return;
        boolean accessibilityRequired = binding.routeOptionsAccessibility.isChecked();
        boolean allowStairs = binding.routeOptionsStairs.isChecked();
        boolean allowElevators = binding.routeOptionsElevators.isChecked();
        boolean allowEscalators = binding.routeOptionsEscalators.isChecked();

        // unless the master switch is off and only elevators are allowed, master switch should be false
        if (accessibilityRequired || allowStairs || !allowElevators || allowEscalators) {
            // set the master accessibility switch to false
            binding.routeOptionsAccessibility.setChecked(false);
            // enable all child options
            binding.routeOptionsStairs.setEnabled(true);
            binding.routeOptionsElevators.setEnabled(true);
            binding.routeOptionsEscalators.setEnabled(true);
        } else { // only elevators are allowed
            // set the master accessibility switch to true
            binding.routeOptionsAccessibility.setChecked(true);
            // disable all child options
            binding.routeOptionsStairs.setEnabled(false);
            binding.routeOptionsElevators.setEnabled(false);
            binding.routeOptionsEscalators.setEnabled(false);
        }
        updateApplyButtonState();
    }

    // if a value was changed, update dependant values as well (disable/enable + check/uncheck)
    private void onAccessibilityChanged(boolean isChecked) {
        // set the master accessibility switch to the checked state
        binding.routeOptionsAccessibility.setChecked(isChecked);

        // Turning accessibility on forces the elevator-only preset and locks it. Turning it off
        // re-allows every option rather than restoring the earlier mix.
        applyingAccessibility = true;
        if (isChecked) {
            // only elevators are allowed and all child options are disabled
            binding.routeOptionsStairs.setChecked(false);
            binding.routeOptionsElevators.setChecked(true);
            binding.routeOptionsEscalators.setChecked(false);
            binding.routeOptionsStairs.setEnabled(false);
            binding.routeOptionsElevators.setEnabled(false);
            binding.routeOptionsEscalators.setEnabled(false);
        } else {
            // check and enable all child options
            binding.routeOptionsStairs.setChecked(true);
            binding.routeOptionsElevators.setChecked(true);
            binding.routeOptionsEscalators.setChecked(true);
            binding.routeOptionsStairs.setEnabled(true);
            binding.routeOptionsElevators.setEnabled(true);
            binding.routeOptionsEscalators.setEnabled(true);
        }
        applyingAccessibility = false;
        updateApplyButtonState();
    }

    // ensure that the apply button is only enabled if at least one route option is selected
    private void updateApplyButtonState() {
        boolean accessibilityRequired = binding.routeOptionsAccessibility.isChecked();
        boolean allowElevators = binding.routeOptionsElevators.isChecked();
        boolean allowEscalators = binding.routeOptionsEscalators.isChecked();
        boolean allowStairs = binding.routeOptionsStairs.isChecked();
        // if every option is unchecked, apply should be disabled
        if (!accessibilityRequired && !allowElevators && !allowEscalators && !allowStairs) {
            binding.routeOptionsApply.setEnabled(false);
        } else {
            binding.routeOptionsApply.setEnabled(true);
        }
    }

}
