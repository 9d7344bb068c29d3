/*
 * Shows the map panel for a selected entity the map does not recognise, with a tag button and an
 * analytics screen update. onAttach takes the core API from the host activity and the routing
 * error handler from the parent fragment. createViewModel gets the activity-scoped MapViewModel,
 * which onCreateView reads, so it must have run first. Route request errors from that view model
 * are watched for the view's lifetime, and a wayfinding error with no known user position is
 * handed to the parent.
 */
package com.calvitia.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.corepositioning.cppObjects.swig.RouteErrorType;
import com.calvitia.positioning.CoreApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.UiParams;
import com.calvitia.ui.base.BaseFragment;
import com.calvitia.ui.databinding.MapSelectedUnknownFragmentBinding;
import com.calvitia.ui.views.presentation.PointOfInterestFragment;

/**
 * Fragment shown when an unknown entity is selected on the map
 */
public class SelectedUnknownFragment extends BaseFragment<MapViewModel> {

    public static final String TAG = "SelectedUnknownFragment";

    private CoreApi coreApi;
    private RoutingErrorHandler routingErrorHandler;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The casts below rely on these checks: a host activity without the provider, or a parent
        // that is not a RoutingErrorHandler, fails at attach time instead of later.
        if (!(context instanceof CalvitiaMapUiApiProvider)) {
            throw new IllegalStateException("activity must implement " + CalvitiaMapUiApiProvider.class);
        }
        if (!(getParentFragment() instanceof RoutingErrorHandler)) {
            throw new IllegalStateException("parent fragment must be MapFragment");
        }
        routingErrorHandler = (RoutingErrorHandler) getParentFragment();
        coreApi = ((CalvitiaMapUiApiProvider) context).provideCalvitiaUiApi().getMapApi().getCoreApi();
    }

    @Override
    public void createViewModel() {
        ViewModelProvider.Factory factory = MapViewModel.createProvider(requireActivity().getApplication(), ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi());
        // Because the view model is scoped to the activity, every fragment of that activity that
        // asks for this class gets the same MapViewModel instance, so its events and tag clicks
        // are shared.
        mViewModel = new ViewModelProvider(requireActivity(), factory).get(MapViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MapSelectedUnknownFragmentBinding binding = DataBindingUtil.inflate(inflater, R.layout.map_selected_unknown_fragment, container, false);

        mViewModel.getRoutingRequestErrorEvent().observe(getViewLifecycleOwner(), event -> {
            // An empty event, or one whose payload is null, is ignored, and any error type other
            // than the one checked below does nothing here.
            if (event == null) {
                return;
            }
            MapViewModel.RouteRequestError error = event.get();
            if (error == null) {
                return;
            }
            if (error.errorType == RouteErrorType.UNKNOWN_USER_POSITION_WAYFINDING) {
                // When the user position is unknown for wayfinding, let the user choose a map first
                // and then launch the point of interest view.
                routingErrorHandler.onShowChooseMercatorThenLaunchFragment(PointOfInterestFragment.class);
            }
        });

        binding.selectedUnknownTagButton.setOnClickListener(view -> mViewModel.onTagClicked());
        // With the tag UI off, no tag is made here.
        binding.selectedUnknownTagButton.setVisibility(UiParams.enableTagUI.get() ? View.VISIBLE : View.GONE);

        coreApi.analytics().updateScreen("MAP:SELECT_UNKNOWN_ENTITY");
        return binding.getRoot();
    }
}
