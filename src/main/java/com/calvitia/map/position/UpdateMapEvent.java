package com.calvitia.map.position;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;

/**
 * A camera move: where to and how long the animation takes.
 */
public class UpdateMapEvent {
    private float duration;
    private MercatorZone newMapPos;

    public void setDuration(float seconds) {
        this.duration = seconds;
    }

    public float getDuration() {
        return duration;
    }

    public void setNewMapPos(MercatorZone newMapPos) {
        this.newMapPos = newMapPos;
    }

    public MercatorZone getNewMapPos() {
        return newMapPos;
    }
}
