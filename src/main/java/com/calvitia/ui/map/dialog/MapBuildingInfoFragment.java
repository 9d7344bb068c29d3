package com.calvitia.ui.map.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.MapBuildingInfoFragmentBinding;

/**
 * Dialog showing a building's description, address, phone number and website.
 */
public class MapBuildingInfoFragment extends DialogFragment {

    private MapBuildingInfoFragmentBinding binding;

    private BuildingInfo buildingInfo;
    private MapBuildingInfoDialogListener listener;

    /**
     * The building and listener are held only in fields. The arguments bundle created in
     * newInstance stays empty.
     */
    private MapBuildingInfoFragment(BuildingInfo buildingInfo, MapBuildingInfoDialogListener listener) {
        this.buildingInfo = buildingInfo;
        this.listener = listener;
    }

    /**
     * Used by the system when it recreates the dialog. The building and listener are then lost, so
     * the dialog closes itself in onCreate.
     */
    public MapBuildingInfoFragment() {
    }

    public static MapBuildingInfoFragment newInstance(BuildingInfo buildingInfo, MapBuildingInfoDialogListener listener) {
        MapBuildingInfoFragment fragment = new MapBuildingInfoFragment(buildingInfo, listener);

        // Add arguments for the fragment here
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        if (buildingInfo == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.map_building_info_fragment, container, false);
        // getString needs the fragment to be attached. Without a context, or without a building (a
        // recreated dialog, which closes itself), the description text is left unset.
        if (getContext() != null && buildingInfo != null) {
            // Newlines inside the description become spaces, so only the separators added below
            // break lines: description, blank line, address, phone, website.
            String buildingInfoText = buildingInfo.getDescription().replace("\n", " ");
            buildingInfoText += "\n\n" + buildingInfo.getFullAddress() + "\n";
            buildingInfoText += getString(R.string.phone) + ": " + buildingInfo.getPhoneNumber() + "\n";
            buildingInfoText += getString(R.string.website) + ": " + buildingInfo.getWebsite();

            binding.setBuildingInfo(buildingInfo);
            binding.tvBuildingDescription.setText(buildingInfoText);
        }

        // Closing is delegated to the listener. The fragment does not dismiss itself.
        binding.btnClose.setOnClickListener(v -> {
            listener.dismissBuildingInfoDialog(this);
        });

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity activity = (Activity) getContext();
        Dialog dialog = getDialog();
        if (activity != null && dialog != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // The window is set in onResume, when the dialog exists. It is the screen minus 50 px
            // per side, so 1080x1920 becomes 1030x1870.
            int dialogWindowHeight = displayMetrics.heightPixels;
            int dialogWindowWidth = displayMetrics.widthPixels;

            // shrink the dialog slightly below the full screen size
            int correctionHeight = 50;
            int correctionWidth = 50;
            dialogWindowWidth = dialogWindowWidth - correctionWidth;
            dialogWindowHeight = dialogWindowHeight - correctionHeight;

            if (dialog.getWindow() != null)
                dialog.getWindow().setLayout(dialogWindowWidth, dialogWindowHeight);
        }
    }
}
