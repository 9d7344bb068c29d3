package com.calvitia.ui.map;

/**
 * Choices made in {@link MapThemesPopup}.
 */
public interface MapThemesPopupListener {
    /** @param mapType 0 device default, 1 default, 2 dark */
    void onMapTypeSelected(int mapType);

    /** @param mapPerspective 20 is 2D, 30 is 3D */
    void onMapPerspectiveSelected(int mapPerspective);
}
