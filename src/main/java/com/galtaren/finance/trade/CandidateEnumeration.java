package com.galtaren.finance.trade;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.persistence.queries.CursoredStream;

/**
 * The candidate enumeration is to return the cursored stream
 * iterator but also wrap it inside another enum so we can
 * return a list of newly adding transactions.
 *
 */
public class CandidateEnumeration implements Enumeration {

    /**
     * Creates a new CandidateEnumeration over the given list.
     *
     */
    CandidateEnumeration(List elements) {
        // Starts with no cursor, so only the given list is enumerated.
        overflow = elements;
    }

    CandidateEnumeration(CursoredStream stream) {
        source = stream;
    }
    /**
     * Elements from the cursor come first, and the overflow list is read only after the cursor is
     * exhausted.
     */
    public CursoredStream source = null;
    public List overflow = new ArrayList();
    public int overflowIndex = -1;

    /**
     * Elements added after the cursor is drained are still returned, because the overflow index is
     * checked against the current size.
     */
    public void add(Object o) {
        overflow.add(o);
    }

    public boolean hasMoreElements() {
        return (source != null && source.hasMoreElements())
                || (overflow.size() > 0 && overflowIndex + 1 < overflow.size());
    }

    public Object nextElement() {
        if (source != null && source.hasMoreElements()) {
            return source.nextElement();
        } else {
            return overflow.get(++overflowIndex);
        }
    }


    /**
     * Counts every element from the cursor and the list, including those already returned.
     */
    public int size() {
        return (source != null ? source.size() : 0) + overflow.size();
    }
}
