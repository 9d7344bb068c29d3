/* Stand-in for the SWIG binding to the maker's native positioning library (not available): plain Java. */
package com.calvitia.corepositioning.cppObjects.swig;

public enum Confidence {
    kUnknownConfidence, kLowConfidence, kMediumConfidence, kHighConfidence;

    public final int swigValue() {
        return ordinal();
    }
}
