package com.galtaren.persistence;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Concrete implementation of a CacheManager
 *
 */

public class CacheManagerC implements CacheManager
{
    /**
     * Backed by a ConcurrentHashMap, so null keys or values make put, get, remove and containsKey
     * throw NullPointerException rather than being stored or looked up.
     */
    private final Map entries = new ConcurrentHashMap(100);

    /**
     * Store the object under the provided key. If an object
     * already exists with that key, it is replaced.
     * @param aKey the key to the object
     * @param anObject an object
     * @throws CacheException if anything unexpected happens with the call.
     */
    public void put(Object aKey, Object anObject) throws CacheException
    {
        entries.put(aKey, anObject);
    }

    /**
     * Store the entity in the cache using the entity guid as the key.
     * If an entity already exists with that guid, it is replaced.
     * @param anEntity the entity to store
     * @throws CacheException if anything unexpected happens with the call.
     */
    public void put(Entity anEntity) throws CacheException
    {
        // The key is the entity's GUID, so a later get must pass that same GUID; an entity whose
        // GUID is null cannot be stored.
        entries.put(anEntity.getGUID(), anEntity);
    }

    /**
     * Get an object from the manager.
     * @param aKey the key.
     * @return an object or null if there is nothing with the given key
     * @throws CacheException if anything unexpected happens with the call.
     */
    public Object get(Object aKey) throws CacheException
    {
        return entries.get(aKey);
    }

    /**
     * Remove an object from the manager.
     * @param aKey the key of the object to remove
     * @throws CacheException if anything unexpected happens with the call.
     */
    public void remove(Object aKey) throws CacheException
    {
        entries.remove(aKey);
    }

    /**
     * Return a copy of all the keys and objects stored in the cache manager.
     * @return a map with the entries
     */
    public HashMap getEntries()
    {
        // The copy is taken from a concurrent map and may miss writes that happen during the copy;
        // changes to the returned map never reach the cache.
        return new HashMap(entries);
    }

    /**
     * Indicates whether a key is among the entries stored in this manager.
     * @param aKey the key
     * @return true if it is contained, false if not.
     */
    public boolean containsKey(Object aKey)
    {
        return entries.containsKey(aKey);
    }
}
