/* Stand-in for the SWIG binding to the maker's native positioning library (not available): plain Java. */
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.ArrayList;

public class EntityZoneDistanceVector extends ArrayList<EntityZoneDistance> {
}
