/*
 * Dialog telling the user that blue-dot positioning is unavailable. It fills its texts from string
 * resources, closes through its single button or by cancelling, and resizes its window on each
 * resume from the screen size.
 */
package com.calvitia.ui.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.calvitia.ui.R;
import com.calvitia.ui.databinding.MapPositioningUnavailableDialogBinding;

public class MapPositioningUnavailableDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    private MapPositioningUnavailableDialogBinding binding;

    //region Static

    public static MapPositioningUnavailableDialog newInstance() {
        return new MapPositioningUnavailableDialog();
    }

    //endregion

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.map_positioning_unavailable_dialog, container, false);
        binding.tvNotifyingHeader.setText(getString(R.string.blue_dot_positioning_unavailable_header));
        binding.tvNotifyingMessage.setText(getString(R.string.blue_dot_positioning_unavailable_message));
        binding.btnClose.setText(getString(R.string.ok));
        // Dismisses only if the dialog exists and is showing, so a second tap after dismissal does
        // nothing.
        binding.btnClose.setOnClickListener(v -> {
            Dialog dialog = getDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        return binding.getRoot();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Assumes the dialog's context is an Activity, because it needs the window manager; a null
        // context skips the resize.
        Activity activity = (Activity) getContext();
        Dialog dialog = getDialog();
        if (activity != null && dialog != null) {
            final int padding = 50;
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Width is the screen width minus 50 px and height is half the screen height minus 110
            // px; on a 1080x2340 screen that gives 1030x1060.
            int width = (metrics.widthPixels - padding);
            int height = metrics.heightPixels / 2 - 110;

            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(width, height);
            }
        }
    }
}
