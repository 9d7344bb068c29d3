/* Stand-in for the SWIG binding to the maker's native positioning library (not available): plain Java. */
package com.calvitia.corepositioning.cppObjects.swig;

/** A point in spherical web-mercator metres. */
public interface IMercator {
    double getX();

    double getY();
}
