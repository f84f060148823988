package com.galtaren.util.collections;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe set backed by a concurrent hash map; its iterators never throw
 * ConcurrentModificationException.
 */
public class ConcurrentHashSet<E> extends AbstractSet<E> implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private final ConcurrentHashMap<E, Boolean> map = new ConcurrentHashMap<E, Boolean>();

    public boolean add(E e) {
        // ConcurrentHashMap takes no null keys, so null throws NullPointerException here and in
        // remove and contains.
        return map.put(e, Boolean.TRUE) == null;
    }

    public boolean remove(Object o) {
        return map.remove(o) != null;
    }

    public boolean contains(Object o) {
        return map.containsKey(o);
    }

    public Iterator<E> iterator() {
        // Weakly consistent: it may or may not show changes made while iterating.
        return map.keySet().iterator();
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }
}
