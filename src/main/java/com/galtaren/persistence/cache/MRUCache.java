package com.galtaren.persistence.cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A generic most recently used (MRU) cache manager.
 * @param <K> The type of the key to the cache structure
 * @param <V> The type of the value to be returned by the structure.
 */
public abstract class MRUCache<K, V> {
    /**
     * The internal cache structure.  This is an LRU Cache Map 
     * used to handle the MRU Cache. 
     */
    private final Map <K, V> cache;
    
    /**
     * The lock used to synchronize operations on the internal
     * cache structure.
     */
    private final ReentrantLock Lock = new ReentrantLock();

    /**
     * Constructor
     * @param cacheSize The maximum number of entries allowed in the cache before 
     * removal of the least recently used entry is performed.
     */
    public MRUCache(int cacheSize) {
        // The map runs in access order, so reads also move an entry to most recent; eviction drops
        // the least recently accessed entry.
        cache = new CacheLinkedHashMap<K, V>(cacheSize);
    }

    /**
     *  Look for an entry in the cache, if not found, retrieve the value using getValue().
     */
    public V getValueFromCache(K key) {
        // getValue runs while the lock is held, so a slow lookup blocks every other cache call.
        Lock.lock();
        try {
            V value = cache.get(key);
            
            // If we found it, return it, it is already in the cache.
            if (value != null) {
                return value;
            } 
            
            // If we did not find it, retrieve it using the getValue method and put it in the cache.
            value = getValue(key);
            cache.put(key, value);
            return value;
        } finally {
            Lock.unlock();
        }
    }
    
    /**
     * Put a value into the cache.
     */
    public void put(K key, V value) {
        Lock.lock();
        try {
            cache.put(key, value);
        } finally {
            Lock.unlock();
        }
    }
    
    /**
     * Determines whether or not there is a value in the cache assigned to the key.
     * @param key
     * @return true if the key exists in the cache
     */
    public boolean isKeyExists(K key) {
        Lock.lock();
        try {
            return cache.containsKey(key);
        } finally {
            Lock.unlock();
        }
    }
    
    /**
     * Retrieve a value to be cached.  This method is only called in the event that an
     * existing entry in the cache cannot be found for the supplied key.
     * @param key
     * @return The actual value for the key.
     */
    protected abstract V getValue(K key);
    
    /**
     * Internal class that implements the internal Map structure for
     * the MRUCache.
     */
    private static class CacheLinkedHashMap<K,V> extends LinkedHashMap<K, V> {
        private final int maxSize;

        public CacheLinkedHashMap(int maxSize) {
            // Initial capacity 0 with load factor 0.75; the true flag selects access order instead
            // of insertion order.
            super(0, 0.75f, true);
            this.maxSize = maxSize;
        }

        /**
         * This is where the MRU(LRU) Cache logic is physically implemented.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            // Evicts after each put once size exceeds maxSize; for a cacheSize of 0 or less every
            // new entry is removed as soon as it is inserted.
            return size() > maxSize;
        }
    }
    
}
