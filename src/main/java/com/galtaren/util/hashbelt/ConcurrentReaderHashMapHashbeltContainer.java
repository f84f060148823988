package com.galtaren.util.hashbelt;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A container on a concurrent hash map: reads take no lock, and iteration goes on while entries
 * are put or removed.
 */
public class ConcurrentReaderHashMapHashbeltContainer implements HashbeltContainer {
    private final ConcurrentHashMap<Object, Object> map = new ConcurrentHashMap<Object, Object>();

    public Object get(Object key) {
        // Null keys give null here instead of the map's NullPointerException; put has no such
        // guard and throws for a null key or value.
        return key == null ? null : map.get(key);
    }

    public void put(Object key, Object value) {
        map.put(key, value);
    }

    public Object remove(Object key) {
        return key == null ? null : map.remove(key);
    }

    public void clear() {
        map.clear();
    }

    public int size() {
        return map.size();
    }

    public Iterator getKeys() {
        return map.keySet().iterator();
    }

    public Iterator getValues() {
        return map.values().iterator();
    }
}
