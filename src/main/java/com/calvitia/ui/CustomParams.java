/*
 * Gathers the map UI's start flags on top of the inherited map parameters, filled by a Builder
 * that writes straight into one CustomParams it creates up front. newBuilder sets the activity,
 * and in the three-argument form both containers, before any flag setter runs. build() hands back
 * that same instance rather than a copy, so a setter called after build() still changes the
 * returned object.
 */
package com.calvitia.ui;

import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitia.map.views.MapParams;
import com.calvitia.ui.map.MapFragment;

/**
 * Start parameters of the map UI, built with {@link #newBuilder}. They also travel as JSON
 * (CalvitiaMapActivity.SET_CUSTOM_PARAMS_JSON): the activity, containers and fragment are not kept.
 */
public class CustomParams extends MapParams {
    /**
     * Marked transient, so serializers that honor the modifier skip it, and an object rebuilt from
     * JSON holds null here until the fragment is set again.
     */
    transient MapFragment mapFragment;
    /**
     * The Builder has no setter for this flag or the next two, so outside this package they keep
     * these defaults.
     */
    boolean enableBluetoothPermission = false;
    boolean autoRequestLocationPermissions = true;
    boolean enableDefaultMapUiContainerVisibility = true;
    boolean enablePropertyListSelection = false;
    boolean enableMapOverlayFeature = false;
    boolean enableFilterPropertyByLocale = false;
    boolean enableStagingEnvironmentSettings = false;
    boolean enableBlueDotCustomizationSettings = false;
    /**
     * Stays 0, the locale-following choice listed at setDefaultDistanceUnit, unless that setter
     * runs; the setter stores any int without checking its range.
     */
    int defaultDistanceUnit = 0;
    int mapPanType = 0;

    public static Builder newBuilder(AppCompatActivity activity) {
        return new Builder(activity);
    }

    /**
     * Both containers are set on the shared params before the builder is returned, so they are in
     * place before any other setter or build() runs.
     */
    public static Builder newBuilder(AppCompatActivity activity, FrameLayout baseMapContainer, FrameLayout mapUiContainer) {
        Builder builder = new Builder(activity);
        builder.params.setBaseMapContainerView(baseMapContainer);
        builder.params.setMapUiContainerView(mapUiContainer);
        return builder;
    }

    public static class Builder {
        /**
         * Every setter writes into this one instance and build() returns it. Reusing the builder
         * after build() therefore changes params that were already handed out.
         */
        private final CustomParams params = new CustomParams();

        Builder(AppCompatActivity activity) {
            params.setActivity(activity);
        }

        public Builder setMapFragment(MapFragment mapFragment) {
            params.mapFragment = mapFragment;
            return this;
        }

        public Builder setEnablePropertyListSelection(boolean enable) {
            params.enablePropertyListSelection = enable;
            return this;
        }

        public Builder setEnableMapOverlayFeature(boolean enable) {
            params.enableMapOverlayFeature = enable;
            return this;
        }

        public Builder setEnableFilterPropertyByLocale(boolean enable) {
            params.enableFilterPropertyByLocale = enable;
            return this;
        }

        public Builder setEnableStagingEnvironmentSettings(boolean enable) {
            params.enableStagingEnvironmentSettings = enable;
            return this;
        }

        public Builder setEnableBlueDotCustomizationSettings(boolean enable) {
            params.enableBlueDotCustomizationSettings = enable;
            return this;
        }

        /** 0 follows the device's locale, 1 metric, 2 imperial. */
        public Builder setDefaultDistanceUnit(int distanceUnit) {
            params.defaultDistanceUnit = distanceUnit;
            return this;
        }

        public Builder setMapPanType(int mapPanType) {
            params.mapPanType = mapPanType;
            return this;
        }

        public CustomParams build() {
            return params;
        }
    }
}
