package com.galtaren.spaces.serialize;

import java.util.Collection;
import java.util.HashSet;

/**
 * Writes a set as an array and reads it back as a set.
 */
public class SetSerializer extends ListSerializer {

    /**
     * Reading back into a HashSet drops duplicate elements and loses the order the array was
     * written in.
     */
    protected Collection<Object> newCollection() {
        return new HashSet<Object>();
    }
}
