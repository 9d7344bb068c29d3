package com.calvitia.ui.map.dialog;

/**
 * Closes the building info dialog for it.
 */
public interface MapBuildingInfoDialogListener {
    void dismissBuildingInfoDialog(MapBuildingInfoFragment fragment);
}
