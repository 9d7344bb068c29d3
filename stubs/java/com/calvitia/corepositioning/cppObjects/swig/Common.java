/* Stand-in for the SWIG binding to the maker's native positioning library (not available): plain Java. */
package com.calvitia.corepositioning.cppObjects.swig;

public class Common {
    /** What a map entity stands for. */
    public enum MapDataType { PROPERTY, BUILDING, FLOOR, ENTITY }
}
