package com.galtaren.util.hashbelt;

import java.util.Iterator;

/**
 * One container of the belt: the entries put during one rotation period.
 */
public interface HashbeltContainer {
    /**
     * Null means absent; the belt never finds a key whose value is null.
     */
    Object get(Object key);

    void put(Object key, Object value);

    Object remove(Object key);

    void clear();

    int size();

    /**
     * @return the keys; entries may be removed from the container while iterating
     */
    Iterator getKeys();

    Iterator getValues();
}
