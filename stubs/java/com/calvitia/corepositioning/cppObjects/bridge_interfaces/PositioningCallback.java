/* Stand-in for the SWIG binding to the maker's native positioning library (not available): plain Java. */
package com.calvitia.corepositioning.cppObjects.bridge_interfaces;

import com.calvitia.corepositioning.cppObjects.swig.Position;

/** Positions that the positioning core reports. */
public interface PositioningCallback {
    void onPositionChange(Position position);

    void onPositionAnimationEvent(Position newPosition, boolean movingTowards);

    void setPositionVisibility(boolean visible);
}
