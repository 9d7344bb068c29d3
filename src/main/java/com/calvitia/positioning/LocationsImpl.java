/*
 * Answers position questions from three sources: the native positioning core for the current
 * position and the zone derived from it, the CalvitiaPositioning module for the last known
 * position and every listener registration, and Android's LocationManager for a rough device fix.
 * All fourteen listener add and remove calls pass straight through and return the module's
 * boolean. No state is kept here besides the three collaborators, so every call reads live values.
 */
package com.calvitia.positioning;

import android.content.Context;
import android.location.LocationManager;

import com.calvitia.corepositioning.cppObjects.swig.IZone;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.corepositioning.cppObjects.swig.Zone;
import com.calvitia.corepositioning.engine.PositioningCore;
import com.calvitia.positioning.cppObjects.modules.positioning.CalvitiaPositioning;

import java.util.function.Consumer;

/**
 * The user's position and zone as the positioning core knows them, the device's last fix, and the
 * listeners, which CalvitiaPositioning keeps.
 */
public class LocationsImpl implements CoreApi.Location {
    private final Context context;
    private final PositioningCore core;
    private final CalvitiaPositioning positioning;

    public LocationsImpl(Context context, PositioningCore core, CalvitiaPositioning positioning) {
        // The application context is kept so that holding this object does not keep an activity
        // alive.
        this.context = context.getApplicationContext();
        this.core = core;
        this.positioning = positioning;
    }

    @Override
    public Position getLastKnownPosition() {
        // Read from the positioning module, while getCurrentUserZone and hasInit read the core's
        // position instead.
        return positioning.getLastPosition();
    }

    @Override
    public IZone getCurrentUserZone() {
        // The core's position is read once, so the null check and the three ids all come from the
        // same object.
        Position here = core.getPosition();
        // The zone keeps only the position's property, building and floor ids; it is null before
        // the core has any position.
        return here == null ? null : new Zone(here.getPropertyId(), here.getBuildingId(), here.getFloorId());
    }

    /** Whether positioning has started, that is, a position has been set. */
    @Override
    public boolean hasInit() {
        return core.getPosition() != null;
    }

    /** The newest last fix of the device's location providers; null without one or without permission. */
    @Override
    public void getQuickRoughEstimate(Consumer<android.location.Location> result) {
        android.location.Location best = null;
        // Only enabled providers are listed; each provider's last fix is requested and the one
        // with the largest time wins, so fixes at 1000 and 5000 ms return the 5000 one.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                android.location.Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) best = fix;
            }
        } catch (SecurityException noPermission) {
            // Without location permission the lookup throws SecurityException; any fix found
            // before that is dropped, so the result is null rather than partial.
            best = null;
        }
        // The consumer runs on the caller's thread before this method returns.
        result.accept(best);
    }

    @Override
    public boolean addPositionChangeListener(PositionChangeListener listener) {
        // Returns whatever the module returns for the registration; what true or false means is
        // decided there.
        return positioning.addPositionChangeListener(listener);
    }

    @Override
    public boolean removePositionChangeListener(PositionChangeListener listener) {
        return positioning.removePositionChangeListener(listener);
    }

    @Override
    public boolean addPositionAnimationListener(PositionAnimationListener listener) {
        // Animation and visibility listeners map onto the module's methods named with Change
        // rather than Listener.
        return positioning.addPositionAnimationChange(listener);
    }

    @Override
    public boolean removePositionAnimationListener(PositionAnimationListener listener) {
        return positioning.removePositionAnimationChange(listener);
    }

    @Override
    public boolean addPositionVisibilityListener(PositionVisibilityListener listener) {
        return positioning.addPositionVisibilityChange(listener);
    }

    @Override
    public boolean removePositionVisibilityListener(PositionVisibilityListener listener) {
        return positioning.removePositionVisibilityChange(listener);
    }

    @Override
    public boolean addNearbyPropertiesChangedListener(NearbyPropertiesChangedListener listener) {
        // Nearby-properties listeners go to the module's singular-named nearby-property methods.
        return positioning.addNearbyPropertyChangeListener(listener);
    }

    @Override
    public boolean removeNearbyPropertiesChangedListener(NearbyPropertiesChangedListener listener) {
        return positioning.removeNearbyPropertyChangeListener(listener);
    }

    @Override
    public boolean addPhoneHeadingChangeListener(CoreApi.PhoneHeadingChangeListener listener) {
        // Each heading kind (phone heading, its accuracy, user heading, fused heading) has its own
        // add and remove pair on the module, so a listener must be removed through the same kind
        // it was added with.
        return positioning.addPhoneHeadingChangeListener(listener);
    }

    @Override
    public boolean removePhoneHeadingChangeListener(CoreApi.PhoneHeadingChangeListener listener) {
        return positioning.removePhoneHeadingChangeListener(listener);
    }

    @Override
    public boolean addPhoneHeadingAccuracyChangeListener(CoreApi.PhoneHeadingAccuracyChangeListener listener) {
        return positioning.addPhoneHeadingAccuracyChangeListener(listener);
    }

    @Override
    public boolean removePhoneHeadingAccuracyChangeListener(CoreApi.PhoneHeadingAccuracyChangeListener listener) {
        return positioning.removePhoneHeadingAccuracyChangeListener(listener);
    }

    @Override
    public boolean addUserHeadingChangeListener(CoreApi.UserHeadingChangeListener listener) {
        return positioning.addUserHeadingChangeListener(listener);
    }

    @Override
    public boolean removeUserHeadingChangeListener(CoreApi.UserHeadingChangeListener listener) {
        return positioning.removeUserHeadingChangeListener(listener);
    }

    @Override
    public boolean addFusedUserHeadingChangeListener(CoreApi.FusedUserHeadingChangeListener listener) {
        return positioning.addFusedUserHeadingChangeListener(listener);
    }

    @Override
    public boolean removeFusedUserHeadingChangeListener(CoreApi.FusedUserHeadingChangeListener listener) {
        return positioning.removeFusedUserHeadingChangeListener(listener);
    }
}
