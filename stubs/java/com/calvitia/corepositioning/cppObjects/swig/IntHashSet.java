/* Stand-in for the SWIG binding to the maker's native positioning library (not available): plain Java. */
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.HashSet;

public class IntHashSet {
    private final HashSet<Integer> values = new HashSet<>();

    public void add(int value) {
        values.add(value);
    }

    public IntHashSetIterator getIterator() {
        return new IntHashSetIterator(new HashSet<>(values).iterator());
    }
}
