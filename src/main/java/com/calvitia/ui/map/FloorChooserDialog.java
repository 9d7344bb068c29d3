/*
 * A dialog fragment that lists floors in a vertical RecyclerView, sorted by FloorInfo's natural
 * ordering. Tapping a floor closes the dialog and passes that floor to the listener, while the
 * close button only dismisses. The floors and the listener arrive through the constructor rather
 * than fragment arguments. A system-recreated instance therefore has neither, and onCreate closes
 * it. onResume stretches the window to full width.
 */
package com.calvitia.ui.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.FloorChooserDialogBinding;
import com.calvitia.ui.map.adapters.FloorChooserAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FloorChooserDialog extends DialogFragment {
    public static final String TAG = FloorChooserDialog.class.getSimpleName();

    public interface FloorChooserDialogListener {
        void onFloorSelected(FloorInfo floorInfo);
    }

    private List<FloorInfo> floors;
    private FloorChooserDialogBinding binding;

    private FloorChooserDialogListener listener;


    public FloorChooserDialog(Map<Integer, FloorInfo> levelInfosMap, FloorChooserDialogListener listener) {
        // Copies the map values into a new list and sorts it; this requires FloorInfo to be
        // Comparable and leaves the caller's map unchanged.
        this.floors = new ArrayList<>(levelInfosMap.values());
        Collections.sort(this.floors);

        this.listener = listener;
    }

    /**
     * Used by the system when it recreates the dialog. The floors and listener are then lost, so
     * the dialog closes itself in onCreate.
     */
    public FloorChooserDialog() {
    }

    public static FloorChooserDialog newInstance(Map<Integer, FloorInfo> levelInfosMap, FloorChooserDialogListener listener) {
        return new FloorChooserDialog(levelInfosMap, listener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // A null listener marks an instance built by the no-argument constructor. It is closed
        // here, allowing state loss, before onCreateView would use the missing floors and
        // listener.
        if (listener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.floor_chooser_dialog, container, false);
        FloorChooserAdapter floorChooserAdapter = new FloorChooserAdapter(floors, floor ->  {
            // The dialog is dismissed before the listener runs.
            dismiss();
            listener.onFloorSelected(floor);
        });

        binding.rvFloorList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        binding.rvFloorList.setAdapter(floorChooserAdapter);

        binding.btnClose.setOnClickListener(v -> {
            dismiss();
        });

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        if(context != null) {
            // Assumes the fragment is attached to an Activity context; any other context type
            // would fail this cast.
            Activity activity = (Activity) context;
            Dialog d = getDialog();
            if(activity != null && d != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // Width is set to MATCH_PARENT and height to WRAP_CONTENT, so the dialog spans the
                // screen width and grows with the floor list.
                Window window = d.getWindow();
                if(window != null) {
                    // The layout is set in onResume because the dialog window exists by then; setting
                    // it earlier may be overridden when the dialog is shown.
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                }
            }
        }
    }
}
