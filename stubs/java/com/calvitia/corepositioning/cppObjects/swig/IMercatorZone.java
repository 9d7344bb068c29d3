/* Stand-in for the SWIG binding to the maker's native positioning library (not available): plain Java. */
package com.calvitia.corepositioning.cppObjects.swig;

/** A point on a floor. */
public interface IMercatorZone extends IMercator, IZone {
    double getZ();
}
