/* Stand-in for the SWIG binding to the maker's native positioning library (not available): plain Java. */
package com.calvitia.corepositioning.cppObjects.bridge_interfaces;

import com.calvitia.corepositioning.cppObjects.swig.Confidence;

/** Headings (degrees clockwise from north) that the positioning core reports. */
public interface BearingCallback {
    void onPhoneHeadingChange(float heading);

    void onPhoneHeadingAccuracyChange(Confidence confidence);

    void onUserHeadingChange(float heading);

    void onFusedUserHeadingChange(float heading);
}
