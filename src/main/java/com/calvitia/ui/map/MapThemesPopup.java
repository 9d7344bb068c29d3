/*
 * Popup for choosing map style and 2D/3D perspective. The constructor reads the current style and
 * perspective from the map config to preset the radio group and toggle, then attaches listeners
 * that report new choices to a MapThemesPopupListener. setListener must be called before the user
 * changes any control.
 */
package com.calvitia.ui.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.widget.PopupWindow;

import com.calvitia.map.MapApi;
import com.calvitia.ui.databinding.LayoutMapThemesPopupBinding;

public class MapThemesPopup extends PopupWindow {

    private MapThemesPopupListener themeListener;
    private MapApi mapApi;

    public MapThemesPopup(MapApi mapApi, Context context) {
        super(context);
        this.mapApi = mapApi;
        LayoutMapThemesPopupBinding binding = LayoutMapThemesPopupBinding.inflate(LayoutInflater.from(context));

        // Style 0 checks device default, 2 checks dark, and both 1 and 3 check the default button;
        // any other value leaves the group as inflated.
        switch (this.mapApi.mapView().config().getMapStyle()) {
            case 0:
                binding.mapTypeRadioGroup.check(binding.radioMapTypeDeviceDefault.getId());
                break;
            case 1:
                binding.mapTypeRadioGroup.check(binding.radioMapTypeDefault.getId());
                break;
            case 2:
                binding.mapTypeRadioGroup.check(binding.radioMapTypeDark.getId());
                break;
            case 3:
                binding.mapTypeRadioGroup.check(binding.radioMapTypeDefault.getId());
                break;
        }

        // Perspective 30 turns the 3D toggle on and 20 turns it off; other values leave the toggle
        // untouched.
        switch(this.mapApi.mapView().config().getMapPerspective()) {
            case 20:
                binding.toggle3d.setChecked(false);
                break;
            case 30:
                binding.toggle3d.setChecked(true);
                break;
        }

        // Listeners are attached only after the initial state is set, so the presets above do not
        // trigger callbacks or the missing-listener exception.
        binding.mapTypeRadioGroup.setOnCheckedChangeListener(((group, checkedId) -> {
            if (themeListener == null) {
                throw new IllegalStateException("You forgot to setListener for MapThemesPopup. Call MapThemesPopup::setListener(listener)");
            }
            // Picking default reports style 1, so a config of 3 becomes 1 once the user picks
            // default.
            if ((binding.mapTypeRadioGroup.getCheckedRadioButtonId()) == binding.radioMapTypeDefault.getId()) {
                themeListener.onMapTypeSelected(1);
            }else if (checkedId == binding.radioMapTypeDark.getId()) {
                themeListener.onMapTypeSelected(2);
            }else if (checkedId == binding.radioMapTypeDeviceDefault.getId()) {
                themeListener.onMapTypeSelected(0);
            }

        }));

        binding.toggle3d.setOnCheckedChangeListener((buttonView, isChecked) -> {
        if (themeListener == null) {
                throw new IllegalStateException("You forgot to setListener for MapThemesPopup. Call MapThemesPopup::setListener(listener)");
            }

            if (isChecked) {
                themeListener.onMapPerspectiveSelected(30);
            }else{
                themeListener.onMapPerspectiveSelected(20);
            }
        });


        // Focusable plus outside-touchable lets a tap outside the popup dismiss it.
        setContentView(binding.getRoot());
        setOverlapAnchor(true);
        setOutsideTouchable(true);
        setElevation(10.0f);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
    }

    public void setListener(MapThemesPopupListener listener ){
        this.themeListener = listener;
    }
}
