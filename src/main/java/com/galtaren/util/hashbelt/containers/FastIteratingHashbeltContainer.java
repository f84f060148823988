package com.galtaren.util.hashbelt.containers;

import com.galtaren.util.hashbelt.HashbeltContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A container on a linked hash map, iterated in insertion order over a snapshot, so entries may
 * be removed while iterating.
 */
public class FastIteratingHashbeltContainer implements HashbeltContainer {
    /**
     * Every access is synchronized on this container, since LinkedHashMap is not thread-safe.
     */
    private final LinkedHashMap<Object, Object> map = new LinkedHashMap<Object, Object>();

    public synchronized Object get(Object key) {
        return map.get(key);
    }

    public synchronized void put(Object key, Object value) {
        map.put(key, value);
    }

    public synchronized Object remove(Object key) {
        return map.remove(key);
    }

    public synchronized void clear() {
        map.clear();
    }

    public synchronized int size() {
        return map.size();
    }

    public synchronized Iterator getKeys() {
        // Copies the keys under the lock: removals while iterating neither throw nor show up, and
        // each call costs a full copy.
        return new ArrayList<Object>(map.keySet()).iterator();
    }

    public synchronized Iterator getValues() {
        return new ArrayList<Object>(map.values()).iterator();
    }
}
