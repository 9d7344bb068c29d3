/*
 * Holds one shared indoor/outdoor flag in LiveData, which starts as false. Every setter posts its
 * value, so the change lands later on the main thread. Because of this, isInside can still report
 * the old mode right after goIndoor or goOutdoor. Observers of isInsideMode get the new value once
 * it has been applied.
 */
package com.calvitia.ui.managers;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Whether the map screen is in indoor mode (a property shown) or outdoor mode.
 */
public class ModeManager {
    private static final ModeManager instance = new ModeManager();

    private final MutableLiveData<Boolean> insideMode = new MutableLiveData<>(false);

    public static ModeManager getInstance() {
        return instance;
    }

    public void initializeMode(boolean inside) {
        insideMode.postValue(inside);
    }

    public void goIndoor() {
        insideMode.postValue(true);
    }

    public void goOutdoor() {
        insideMode.postValue(false);
    }

    public LiveData<Boolean> isInsideMode() {
        return insideMode;
    }

    public boolean isInside() {
        return Boolean.TRUE.equals(insideMode.getValue());
    }
}
