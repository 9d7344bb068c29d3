/* Stand-in for the SWIG binding to the maker's native positioning library (not available): plain Java. */
package com.calvitia.corepositioning.cppObjects.swig;

/** A floor of a building of a property. */
public interface IZone {
    int getPropertyId();

    int getBuildingId();

    int getFloorId();
}
