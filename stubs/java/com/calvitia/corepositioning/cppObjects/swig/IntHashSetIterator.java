/* Stand-in for the SWIG binding to the maker's native positioning library (not available): plain Java. */
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.Iterator;

public class IntHashSetIterator {
    private final Iterator<Integer> iterator;

    IntHashSetIterator(Iterator<Integer> iterator) {
        this.iterator = iterator;
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public int next() {
        return iterator.next();
    }
}
