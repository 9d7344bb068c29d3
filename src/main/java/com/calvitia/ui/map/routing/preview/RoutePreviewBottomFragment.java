/*
 * Shows the bottom panel for the selected route. It inflates a data-bound layout and forwards its
 * buttons to the parent fragment's ClickListener. It also mirrors three LiveData streams of the
 * activity-scoped MapViewModel: Go-button availability, the selected route and save-route
 * availability. onAttach resolves the CoreApi, the click listener and an optional alert provider,
 * which onViewCreated and showRoute then rely on. When the selected route becomes null, the panel
 * pops the parent's child back stack instead of rendering. A route with an alert detour also gets
 * an alerts block with the alert count and the delay in minutes.
 */
package com.calvitia.ui.map.routing.preview;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.map.MapApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.DistanceTime;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.base.BaseFragment;
import com.calvitia.ui.databinding.MapRoutePreviewBottomFragmentBinding;
import com.calvitia.ui.map.MapViewModel;

import java.util.List;

/**
 * Bottom panel of the route preview. Its host activity must implement CalvitiaMapUiApiProvider and
 * its parent fragment must implement ClickListener, or attaching throws.
 */
public class RoutePreviewBottomFragment extends BaseFragment<MapViewModel> {
	public static final String TAG = "RoutePreviewBottomFragment";
	/**
	 * Set in onCreateView and read by every view update below, so updateGoButton and showRoute may
	 * only run while the view exists.
	 */
	private MapRoutePreviewBottomFragmentBinding binding;

	/**
	 * CoreApi used to report the screen to analytics.
	 */
	private CoreApi coreApi;

	/**
	 * The parent fragment, cast in onAttach; each button wired in onViewCreated delegates to it.
	 */
	private ClickListener clickListener;
	/**
	 * Stays null when neither the parent, the activity nor the grandparent fragment is an
	 * AlertProvider; showRoute then hides the alerts block for every route.
	 */
	private MapUiApi.AlertProvider alertProvider;

	public RoutePreviewBottomFragment() {
	}

	/**
	 * The arguments bundle is empty because the panel reads its data from the activity-scoped
	 * MapViewModel, not from arguments.
	 */
	public static RoutePreviewBottomFragment newInstance() {
		Bundle args = new Bundle();
		RoutePreviewBottomFragment fragment = new RoutePreviewBottomFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(@NonNull final Context context) {
		super.onAttach(context);
		final FragmentActivity activity = getActivity();
		final Fragment parentFragment = getParentFragment();

		if (activity instanceof CalvitiaMapUiApiProvider) {
			final CalvitiaMapUiApiProvider calvitiaMapUiApiProvider = (CalvitiaMapUiApiProvider) activity;

			final MapUiApi mapUiApi = calvitiaMapUiApiProvider.provideCalvitiaUiApi();
			// Reset so a re-attach never keeps a CoreApi from an earlier host; it stays null when
			// the provider returns no MapUiApi or the MapUiApi has no MapApi.
			coreApi = null;
			final MapApi mapApi = mapUiApi != null ? mapUiApi.getMapApi() : null;
			if (mapApi != null) {
				coreApi = mapApi.getCoreApi();
			}
		} else {
			throw new IllegalStateException("activity must implement " + CalvitiaMapUiApiProvider.class);
		}

		if (!(parentFragment instanceof ClickListener)) {
			throw new IllegalStateException("ParentFragment must implement " + ClickListener.class);
		}
		clickListener = (ClickListener) parentFragment;

		// Lookup order is parent, then activity, then grandparent, and the first match wins: if
		// both parent and activity implement AlertProvider, the parent is used.
		if (parentFragment instanceof MapUiApi.AlertProvider) {
			alertProvider = (MapUiApi.AlertProvider) parentFragment;
		} else if (activity instanceof MapUiApi.AlertProvider) {
			alertProvider = (MapUiApi.AlertProvider) activity;
		} else if (parentFragment != null && parentFragment.getParentFragment() instanceof MapUiApi.AlertProvider) {
			alertProvider = (MapUiApi.AlertProvider) parentFragment.getParentFragment();
		}
	}

	@Override
	public void createViewModel() {
		final FragmentActivity activity = requireActivity();
		// The cast relies on onAttach having already thrown for any activity that is not a
		// CalvitiaMapUiApiProvider.
		final CalvitiaMapUiApiProvider calvitiaMapUiApiProvider = (CalvitiaMapUiApiProvider) activity;
		final ViewModelProvider.Factory factory = MapViewModel.createProvider(activity.getApplication(), calvitiaMapUiApiProvider.provideCalvitiaUiApi());
		// Scoping to the activity gives this panel the same MapViewModel instance as
		// RoutePreviewFragment, which also scopes to the activity, so it observes the state that
		// fragment writes.
		mViewModel = new ViewModelProvider(requireActivity(), factory).get(MapViewModel.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = DataBindingUtil.inflate(inflater, R.layout.map_route_preview_bottom_fragment, container, false);
		return binding.getRoot();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Lets the data-bound layout observe LiveData through the view lifecycle, so updates stop
		// when the view is destroyed.
		binding.setLifecycleOwner(getViewLifecycleOwner());

		binding.btnViewSteps.setOnClickListener(e -> clickListener.onViewStepsClicked());
		binding.btnGo.setOnClickListener(e -> clickListener.onGoClicked());
		binding.btnSaveRoutes.setOnClickListener(e -> clickListener.onViewSaveRoutesClicked());
		binding.btnShareRoute.setOnClickListener(e -> clickListener.onShareSaveRoutesClicked());

		// The current value is applied at once so the Go button has its state before the first
		// observer callback; a null value counts as false.
		Boolean showGoButton = mViewModel.getShowRoutePreviewGoBtnLiveData().getValue();
		updateGoButton(showGoButton != null && showGoButton);
		mViewModel.getShowRoutePreviewGoBtnLiveData().observe(getViewLifecycleOwner(), e ->
				updateGoButton(e != null && e)
		);

		// The screen is reported only when onAttach found a CoreApi.
		if (coreApi != null) {
			coreApi.analytics().updateScreen("MAP:ROUTE_PREVIEW_MAP");
		}
		// A route is bound at once; a null one is left to the observer, so the back stack is
		// popped only once.
		Route selectedRoute = mViewModel.getRoutePreviewSelectedRouteLiveData().getValue();
		if (selectedRoute != null) {
			showRoute(selectedRoute);
		}
		mViewModel.getRoutePreviewSelectedRouteLiveData().observe(getViewLifecycleOwner(), e ->
				showRoute(e)
		);

		binding.icCloseBottomPreview.setOnClickListener(e -> {
			clickListener.onClosePreview();
		});

		// Only a false value changes the button, turning it into a disabled, half-transparent,
		// icon-less label reading the saved text; a true value leaves it as it is.
		mViewModel.getSaveRouteBtnLiveData().observe(getViewLifecycleOwner(), canSaveRoute -> {
			if (!canSaveRoute) {
				binding.btnSaveRoutes.setEnabled(false);
				binding.btnSaveRoutes.setAlpha(0.5f);
				binding.btnSaveRoutes.setIcon(null);
				binding.btnSaveRoutes.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
				binding.btnSaveRoutes.setText(getString(R.string.saved));
			}
		});
	}

	/**
	 * true gives an enabled, opaque Go button with the error text hidden; false gives a disabled,
	 * half-transparent button with the alert text and the error line shown.
	 */
	private void updateGoButton(boolean canGo) {
		if (canGo) {
			binding.btnGo.setEnabled(true);
			binding.btnGo.setText(R.string.go);
			binding.btnGo.setAlpha(1f);
			binding.tvNavigateError.setVisibility(View.GONE);
		} else {
			binding.btnGo.setEnabled(false);
			binding.btnGo.setText(R.string.go_with_alert);
			binding.btnGo.setAlpha(0.5f);
			binding.tvNavigateError.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A null route draws nothing and pops the newest entry of the parent fragment's child back
	 * stack.
	 */
	private void showRoute(final Route route) {
		if (route == null) {
			final FragmentManager childFragmentManager = requireParentFragment().getChildFragmentManager();
			childFragmentManager.popBackStack();
			return;
		}

		// A route that starts at the user's location shows the startLocation string instead of its
		// start name.
		final String start = route.isStartAtUserLocation() ? getString(R.string.startLocation) : route.getStartName();
		final String destination = route.getDestinationName();
		// Joined as start, the localized "to" string and destination, each separated by one space.
		final String directionText = start + " " + getString(R.string.to) + " " + destination;

		binding.setSelectedRoute(route);
		binding.tvFromTo.setText(directionText);
		// The alerts block is shown only when the route has an alert detour and onAttach found an
		// alert provider.
		if (route.hasAlertDetour() && alertProvider != null) {
			final DistanceTime requestEstimate = route.requestEstimate();
			final DistanceTime detourDistanceTime = route.getDetourDistanceTime();

			if (requestEstimate != null && detourDistanceTime != null) {
				// Difference in minutes, rounded: an estimate of 12.4 and a detour time of 9.0
				// give 3.4, which rounds to 3 and selects the plural text for 3. A result of 0 or
				// less hides the subtitle. If either DistanceTime is null, the subtitle keeps its
				// earlier state.
				final int diffTimeInMin = (int) Math.round(requestEstimate.getTimeMinutes() - detourDistanceTime.getTimeMinutes());

				if (diffTimeInMin > 0) {
					final String displayTime = getResources().getQuantityString(R.plurals.delayed_by_x_min, diffTimeInMin, diffTimeInMin);
					binding.layoutViewAlerts.tvSubtitle.setText(displayTime);
					binding.layoutViewAlerts.tvSubtitle.setVisibility(View.VISIBLE);
				} else {
					binding.layoutViewAlerts.tvSubtitle.setVisibility(View.GONE);
				}
			}

			final List<Integer> alertIds = route.getAlertIds();
			// The alert count both chooses the plural form and fills the number in the text.
			final String displayAlerts = getResources().getQuantityString(R.plurals.x_alerts_associated_with_this_route, alertIds.size(), alertIds.size());
			binding.layoutViewAlerts.tvTitle.setText(displayAlerts);
			// The dialog gets the alert ids captured for this route and the panel's own child
			// fragment manager; its zone callback does nothing.
			binding.layoutViewAlerts.btnViewAlerts.setOnClickListener(e -> alertProvider.displayAlertListDialog(alertIds, getChildFragmentManager(), zone -> { }));
			binding.layoutViewAlerts.alertsContainer.setVisibility(View.VISIBLE);
		} else {
			binding.layoutViewAlerts.alertsContainer.setVisibility(View.GONE);
		}
	}

	public interface ClickListener {
		/**
		 * Called to close the preview fragment.
		 */
		void onClosePreview();

		/**
		 * Called to start navigation with the selected route.
		 */
		void onGoClicked();

		void onViewStepsClicked();

		void onViewSaveRoutesClicked();

		void onShareSaveRoutesClicked();
	}
}
