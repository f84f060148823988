/*
 * Declares a keyed object cache in which objects are stored, fetched and removed by key, and an
 * entity overload takes no separate key.
 */
package com.galtaren.persistence;

/**
 * Cache manager that stores objects by key.
 */
public interface CacheManager 
{
    public void put(Object aKey, Object anObject) throws CacheException;
    public void put(Entity anEntity) throws CacheException;
    public Object get(Object aKey) throws CacheException;
    public void remove(Object aKey) throws CacheException;
    public boolean containsKey(Object aKey);
}
