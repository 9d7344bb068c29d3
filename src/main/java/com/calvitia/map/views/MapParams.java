package com.calvitia.map.views;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * What the map needs to start: the activity and the containers of the base map and of the map UI.
 * They are not kept when the params travel as JSON.
 */
public class MapParams {
    /** Default map style: 0 device default, 1 default, 2 dark. */
    public static int baseMapStyle = 0;
    /** Default perspective: 20 is 2D, 30 is 3D. */
    public static int mapPerspective = 20;

    protected transient AppCompatActivity activity;
    protected transient View baseMapContainer;
    protected transient View mapUiContainer;

    public AppCompatActivity getActivity() {
        return activity;
    }

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    public View getBaseMapContainer() {
        return baseMapContainer;
    }

    public void setBaseMapContainerView(View baseMapContainer) {
        this.baseMapContainer = baseMapContainer;
    }

    public View getMapUiContainerView() {
        return mapUiContainer;
    }

    public void setMapUiContainerView(View mapUiContainer) {
        this.mapUiContainer = mapUiContainer;
    }
}
