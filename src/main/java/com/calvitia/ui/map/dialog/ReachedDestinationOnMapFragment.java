/*
 * Dialog shown at the end of a route, holding an end message and closing itself after a delay. The
 * message and delay travel in the arguments and are saved under the same keys, so onCreate reads
 * them on both first creation and recreation. When the view is created, it finds a Listener in the
 * host activity or the parent fragment. It then routes the exit, cancel and navigate buttons
 * through one exit click, schedules the timed close and reports the screen to analytics. The
 * dismissed flag, set in onDestroyView, stops the exit click and the timer from acting once the
 * view is gone.
 */
package com.calvitia.ui.map.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaCoreApiProvider;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.CalvitiaNotifyDialogFragmentNewBinding;
import com.calvitia.ui.map.MapViewModel;

/**
 * Dialog shown when the user has reached the destination. It shows an end message
 * and dismisses itself after a delay if the user does not interact with it.
 */
public class ReachedDestinationOnMapFragment extends DialogFragment {

    public static final String TAG = ReachedDestinationOnMapFragment.class.getSimpleName();
    /**
     * Read in onCreate and used as the postDelayed delay in milliseconds. If it is missing,
     * getLong returns 0 and the timed close runs on the next pass of the message loop.
     */
    long dismissDelayMs;

    /**
     * Must be implemented by the host activity or the parent fragment. onViewCreated throws
     * otherwise.
     */
    public interface Listener {
        void onDismiss();
    }

    public static ReachedDestinationOnMapFragment newInstance(String endMessage, long dismissDelayMs) {
        ReachedDestinationOnMapFragment fragment = new ReachedDestinationOnMapFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_END_MESSAGE, endMessage);
        bundle.putLong(ARG_DISMISS_DELAY_MS, dismissDelayMs);
        fragment.setArguments(bundle);
        return fragment;
    }

    private CalvitiaNotifyDialogFragmentNewBinding binding;
    private Listener listener;
    private static final String ARG_END_MESSAGE = "ARG_END_MESSAGE";
    private static final String ARG_DISMISS_DELAY_MS = "ARG_DISMISS_DELAY_MS";

    private CoreApi coreApi;
    private MapViewModel viewModel;
    private MapUiApi mapUiApi;

    private String endMessage;
    /**
     * Set when the view is torn down. The exit click and the timed close check it so neither
     * dismisses again or notifies the listener after that.
     */
    private boolean dismissed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments. A missing message becomes "".
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            endMessage = savedInstanceState.getString(ARG_END_MESSAGE, "");
            dismissDelayMs = savedInstanceState.getLong(ARG_DISMISS_DELAY_MS);
            // Back presses and outside taps cannot close the dialog. It closes only through the
            // buttons or the timer.
            setCancelable(false);
        }

        // The host activity must implement CalvitiaMapUiApiProvider. The activity-scoped view
        // model is the same instance the map fragments use.
        mapUiApi = ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi();
        ViewModelProvider.Factory viewModelFactory = MapViewModel.createProvider(requireActivity().getApplication(), mapUiApi);
        viewModel = new ViewModelProvider(requireActivity(), viewModelFactory)
                .get(MapViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.calvitia_notify_dialog_fragment_new, container, false);

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Must run before the dialog's content view is set, which DialogFragment does after
            // onCreateView returns.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Set before super so that callbacks already posted, such as the timer, see the flag.
        dismissed = true;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The activity context is checked first, so an activity Listener wins over a parent
        // fragment that also implements it.
        if (getContext() instanceof Listener) {
            listener = (Listener) getContext();
        } else {
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof Listener) {
                listener = (Listener) parentFragment;
            }
        }
        if (listener == null) {
            // Every close path calls listener.onDismiss, so a missing listener fails here at once
            // instead of later.
            throw new IllegalStateException(String.format("to use %s, the parent fragment (%s) or activity (%s) should implement %s", getClass().getSimpleName(), getParentFragment(), getActivity(), Listener.class.getName()));
        }

        binding.endMsg.setText(endMessage);
        // The single exit path. The cancel and navigate buttons trigger it through performClick.
        binding.btnExitNavigation.setOnClickListener(v -> {
            if (!this.dismissed) {
                dismissAllowingStateLoss();
                listener.onDismiss();
            }
        });

        binding.cancelButton.setOnClickListener(v ->
                binding.btnExitNavigation.performClick());

        //navigate to another destination
        binding.btnNavigate.setOnClickListener(v -> {
            // when navigate is pressed we still want to close the dialog.
            binding.btnExitNavigation.performClick();
            // Runs after the exit path has requested the dismiss and notified the listener, so the
            // itinerary opens as the dialog closes.
            viewModel.showItinerary();
        });

        // dismiss automatically if the user does not interact in time
        view.postDelayed(() -> {
            if (getView() != null && !dismissed) {
                dismissAllowingStateLoss();
                listener.onDismiss();
            }
        }, dismissDelayMs);
        // The host activity must also implement CalvitiaCoreApiProvider.
        coreApi = ((CalvitiaCoreApiProvider) requireActivity()).provideCalvitiaCoreApi();

        coreApi.analytics().updateScreen("MAP:ROUTING_DESTINATION_REACHED");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys as the arguments, so onCreate can read either bundle.
        outState.putString(ARG_END_MESSAGE, endMessage);
        outState.putLong(ARG_DISMISS_DELAY_MS, dismissDelayMs);
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        if (context != null) {
            Activity activity = (Activity) context;
            Dialog dialog = getDialog();
            if (activity != null && dialog != null) {
                // The dialog takes 85% of the display width and 60% of its height. For example, on
                // a 1080×2400 display it becomes 918×1440 pixels.
                int width = (int) (this.getResources().getDisplayMetrics().widthPixels * 0.85);
                int height = (int) (this.getResources().getDisplayMetrics().heightPixels * 0.6);
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setLayout(width, height);
                }
            }
        }
    }
}
