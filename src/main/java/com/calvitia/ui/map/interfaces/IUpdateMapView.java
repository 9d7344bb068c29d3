package com.calvitia.ui.map.interfaces;

/**
 * Shows or hides the base map and the map UI containers.
 */
public interface IUpdateMapView {
    void setMapViewVisibility(int visibility);

    void setMapUIViewVisibility(int visibility);
}
