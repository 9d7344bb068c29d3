/*
 * Presents a bottom-sheet yes/no question whose positive button is a countdown TimerButton.
 * newInstance stores the message and both button texts in the arguments, and onCreate reads them
 * back. onCreateView writes them to the views and wires the callbacks, then onViewCreated starts
 * the countdown. Clicking either button, or letting the countdown expire, calls the matching
 * Listener method if one is set and then dismisses the sheet, allowing state loss.
 */
package com.calvitia.ui.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.TimerConfirmationFragmentBinding;
import com.calvitia.ui.views.widgets.TimerButton;

public class TimerConfirmationFragment extends BottomSheetDialogFragment {
    public static final String TAG = "TimerConfirmationFragment";

    private static final String MESSAGE_KEY = "message";
    private static final String POSITIVE_BUTTON_TEXT_KEY = "positiveButtonText";
    private static final String NEGATIVE_BUTTON_TEXT_KEY = "negativeButtonText";

    private TimerConfirmationFragmentBinding binding;

    private String message;
    private String positiveButtonText;
    private String negativeButtonText;
    private long timeout;

    /**
     * Optional: every callback checks it for null, so the dialog still dismisses itself when no
     * listener is set.
     */
    Listener listener;

    /**
     * Arguments survive fragment recreation, but timeout and listener live only in fields, so a
     * recreated instance has a timeout of 0 and no listener until they are set again.
     */
    public static TimerConfirmationFragment newInstance(@NonNull String message, @NonNull String positiveButtonText,
                                                        @NonNull String negativeButtonText) {
        TimerConfirmationFragment fragment = new TimerConfirmationFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE_KEY, message);
        args.putString(POSITIVE_BUTTON_TEXT_KEY, positiveButtonText);
        args.putString(NEGATIVE_BUTTON_TEXT_KEY, negativeButtonText);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only read in onCreateView, so it must be set before the view is built; 0 or a negative value
     * means setTimeout is never called on the button.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            message = args.getString(MESSAGE_KEY);
            positiveButtonText = args.getString(POSITIVE_BUTTON_TEXT_KEY);
            negativeButtonText = args.getString(NEGATIVE_BUTTON_TEXT_KEY);
        }

    }

    public interface Listener {
        void onResponsePositive();

        void onResponseNegative();

        /**
         * Called instead of onResponsePositive when the countdown ends without a click.
         */
        void onResponseTimeoutPositive();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.timer_confirmation_fragment, container, false);
        binding.tvChangeFloorQuestion.setText(message);
        binding.btPositiveButton.setTitle(positiveButtonText);
        binding.btNegativeButton.setText(negativeButtonText);
        if (timeout > 0) {
            binding.btPositiveButton.setTimeout(timeout);
        }

        binding.btPositiveButton.setListener(new TimerButton.Listener() {
            @Override
            public void onClick() {
                if (listener != null) {
                    listener.onResponsePositive();
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onTimeOut() {
                if (listener != null) {
                    listener.onResponseTimeoutPositive();
                }
                dismissAllowingStateLoss();
            }
        });

        binding.btNegativeButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onResponseNegative();
            }
            dismissAllowingStateLoss();
        });

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Detaching the listener before super tears the view down leaves the button with no
        // reference to this fragment's callbacks.
        binding.btPositiveButton.setListener(null);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The countdown starts only once the view exists, after onCreateView has already applied
        // the title and any timeout.
        binding.btPositiveButton.start();
    }
}
