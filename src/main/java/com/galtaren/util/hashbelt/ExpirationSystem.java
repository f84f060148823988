package com.galtaren.util.hashbelt;

/**
 * A store whose entries expire: an entry that is not put (or, in an updating system, read) again
 * within the lifetime of the system's belt of containers is handed to its expiration handler.
 */
public interface ExpirationSystem {
    void put(Object key, Object value);

    /**
     * Returns null for a key that is absent or has expired.
     */
    Object get(Object key);

    void remove(Object key);
}
