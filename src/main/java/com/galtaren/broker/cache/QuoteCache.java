package com.galtaren.broker.cache;

import com.galtaren.broker.model.RateFilterDefinition;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;

/**
 * QuoteCache - Interface
 */
public interface QuoteCache<T , J , V extends PriceFactory<T , J> > {


	/**
	 * Must be called before get(J), contains or set; those throw or fail while the factory is
	 * null.
	 */
	public void setFactory(V factory) ;


    /**
     * Get the cache
     * @return unmodifiable Map of cache.
     */
    public Map<String,ConcurrentMap<String, T>> getCache();

    /**
     * Get a sorted map cache.
     * @return a sorted map cache.
     */
    public Map< String,  Map<String,T> > getSortedCache();

    /**
     * Get Key1 cache
     * @param key1 Key1
     * @return unmodifiable Map of Key1 cache.
     */
    public Map<String,T> getKey1Cache(String key1);

    /**
     * Get QuoteCache
     * @param key1 Key1
     * @param key2 Key2
     * @return QuoteCache
     */
    public T get(String key1, String key2);

	/**
	 * @return QuoteCache
	 */
	public T get(J j) ;


	/**
	 * Get a copy key and provider pair.
	 * @return QuoteCache
	 */
	public T getCopy(J j) ;

    /**
     * Set
     * @return QuoteCache
     */
    public T set(J j) ;

    /**
     * Reset QuoteCache
     */
    public void reset(J key);

    /**
     * Reset QuoteCache
     * @param key1
     * @param key2
     */
    public void reset(String key1, String key2);


    /**
     * Reset  All Caches.
     */
    public void reset();

    /**
     * Clear All Provider Price Cache
     * in detail Instruments list and Provider values
     */
    public void clear();


    public void release(T t);


    public T remove(String key1, String key2);


    boolean contains(J j);

    /**
     * Returns the cached reference rate for the key of quoteInput, replacing it when its
     * definition differs from currentRateFilterConfig.
     */
    DeviationFilterReferenceRateC get(J quoteInput, RateFilterDefinition currentRateFilterConfig);
}
