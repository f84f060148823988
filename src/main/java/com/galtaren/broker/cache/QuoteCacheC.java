/*
 * Two-level price cache: an outer concurrent map keyed by key1 holds inner concurrent maps keyed
 * by key2, each mapping to a price object of type T. A PriceFactory, set through setFactory,
 * derives both keys from an input J and creates, populates, resets, clones and releases the
 * values. get(J) creates missing maps and values lazily with putIfAbsent, so threads racing on the
 * same keys end up sharing one value, and set(J) builds on it to create and then populate. The
 * String-key lookups, getSortedCache, clear and remove work on the maps directly without the
 * factory.
 */
package com.galtaren.broker.cache;

import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.finance.currency.CurrencyPair;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * QuoteCache
 */
public class QuoteCacheC<T , J  , V extends PriceFactory<T , J> >  implements QuoteCache<T, J , V> {

	/**
	 * Outer map gives access toinner map according to key1
	 * inner map gives access to DealingPrice according to key2
	 */
	protected ConcurrentMap<String, ConcurrentMap<String,T>> cache = new ConcurrentHashMap<String,ConcurrentMap<String,T>>() ;


	/**
	 * Supplies key derivation and value lifecycle for every J-based method and for reset and
	 * release.
	 */
	private V factory = null ;

	@Override
	public void setFactory(V factory) {
		this.factory = factory;
	}

    /**
     * Get the cache
     * @return unmodifiable Map of cache.
     */
    public Map<String, ConcurrentMap<String, T>> getCache() {
        // Read-only view of the live outer map; the inner maps it hands out are the cache's own
        // ConcurrentMaps and can still be changed through them.
        return Collections.unmodifiableMap(this.cache);
    }

    /**
     * Get a sorted map cache.
     * @return a sorted map cache.
     */
    public Map< String,  Map<String,T> > getSortedCache(){
        // Builds a snapshot: both levels are copied into TreeMaps in natural String order, e.g.
        // keys "EUR/USD" and "AUD/USD" come out with "AUD/USD" first, and later cache changes do
        // not show in the result.
        final Map< String,  Map<String,T> >  sortedCcyPairs = new TreeMap< String,  Map<String,T> >();
        final Set<Map.Entry<String, ConcurrentMap<String, T>>> ccyPairs = this.cache.entrySet();
        for (Map.Entry<String, ConcurrentMap<String, T>>entry : ccyPairs ){
            final String ccyPair = entry.getKey();
            final ConcurrentMap<String, T> providers = entry.getValue();
            final TreeMap<String, T> sortedProviders = new TreeMap<String, T> (providers);
            sortedCcyPairs.put(ccyPair, sortedProviders);
        }
        return sortedCcyPairs;
    }

    /**
     * Get Key1 cache
     * @param key1 Key1
     * @return unmodifiable Map of Key1 cache.
     */
    public Map<String,T> getKey1Cache(String key1) {
        // Wraps the live inner map, so entries added later for this key1 appear through the
        // returned view.
        return Collections.unmodifiableMap(this.cache.get(key1));
    }

    /**
     * Get QuoteCache
     * @param key1 Key1
     * @param key2 Key2
     * @return QuoteCache
     */
    public T get(String key1, String key2) {
        T cacheValue = null;
        // Pure lookup: returns null when either level is missing and never creates an entry.
        final ConcurrentMap<String, T> map = this.cache.get(key1);
        if(map != null)
            cacheValue = map.get(key2);
        return cacheValue;
    }

	@Override
	public boolean contains(J j){
	    if(null == this.factory){
	        throw new UnsupportedOperationException("PriceFactory not set .");
	    }
	    // Checks presence without creating anything, unlike get(J).
	    boolean contains = false;
	    final String key1 = this.factory.getKey1(j);
	    final ConcurrentMap<String, T> cacheMap = this.cache.get(key1);
	    if(null != cacheMap){
	        final String key2 =  this.factory.getKey2(j);
	        final T cache = cacheMap.get(key2);
	        if(null != cache){
	            contains = true;
	        }
	    }
	    return contains;
	}


    /**
     * @param j
     * @return the cached price, created if absent
     */
	@Override
	public T get(J j){
        if(null == this.factory){
            throw new UnsupportedOperationException("PriceFactory not set .");
        }
        final String key1 = this.factory.getKey1(j);
        final String key2 = this.factory.getKey2(j);

        T cacheValue = null;
        // Creation uses putIfAbsent at both levels so that when two threads miss at once, both end
        // up with the same inner map and the same value.
        ConcurrentMap<String, T> cacheMap = this.cache.get(key1);
        if(null == cacheMap){
            cacheMap = new ConcurrentHashMap<String, T>();
            cacheMap = this.cache.putIfAbsent(key1, cacheMap);
            // A null from putIfAbsent means this thread's map was stored, so it is read back; a
            // non-null result is the map another thread stored first.
            if( cacheMap == null){
                cacheMap = this.cache.get(key1);
            }

            // A fresh inner map has no entries, so a new value is made at once; a thread that
            // loses the race returns the stored value and its own new one is dropped.
            cacheValue = this.factory.newPrice();
            cacheValue = cacheMap.putIfAbsent(key2, cacheValue);
            if(cacheValue == null){
                cacheValue = cacheMap.get(key2);
            }

        }else{
            cacheValue = cacheMap.get(key2);
            if(null == cacheValue){
                cacheValue = this.factory.newPrice();
                cacheValue = cacheMap.putIfAbsent(key2, cacheValue);
                if(cacheValue == null){
                    cacheValue = cacheMap.get(key2);
                }
            }
        }
        return cacheValue;
    }

    public T set(J j) {
        // Gets or creates the entry, then lets the factory fill it from j; the returned object is
        // the live cached value, not a copy.
        final T cacheValue = get(j);
        this.factory.populate(cacheValue, j);
        return cacheValue;
    }

    /**
     * Looks the entry up without creating it and passes it to the factory's reset, leaving it in
     * the map.
     */
    public void reset(J j) {
        final String key1 = this.factory.getKey1(j);
        final String key2 = this.factory.getKey2(j);
        final ConcurrentMap<String, T> map = this.cache.get(key1);
        // Like reset(key1, key2), does nothing when no entry exists for key1 and key2.
        final T cacheValue = map == null ? null : map.get(key2);
        if(null != cacheValue)
            this.factory.reset(cacheValue);
    }
    public void reset(String key1, String key2) {
        T cacheValue = get(key1, key2);
        if(null != cacheValue)
            this.factory.reset(cacheValue);
    }

    /**
     * Reset  All Caches.
     */
    public void reset(){
        // Resets every value in place through the factory; keys and entries stay in the maps,
        // whereas clear drops them all.
        final Collection<ConcurrentMap<String, T>> collection = this.cache.values();
        final Iterator<ConcurrentMap<String, T>> it = collection.iterator();
        while(it.hasNext()){
            final Map<String , T> providerCache = it.next();
            Collection<T> providerCollection = providerCache.values();
            final Iterator<T> itr = providerCollection.iterator();
            while(itr.hasNext()){
                final T providerPrice = itr.next();
                this.factory.reset(providerPrice);
            }
        }
    }

    @Override
    public void clear(){
        cache.clear();
    }

	/**
	 * Get a copy key and provider pair.
	 * @return QuoteCache
	 */
    public T getCopy(J j){
        // Goes through get(j), which creates the entry if absent, and returns the factory's clone
        // of it rather than the live value.
        return this.factory.clone(get(j));
    }

    @Override
    public void release(T t){
        // Only calls the factory; the maps are not touched.
        this.factory.releasePrice(t);
    }

    @Override
    public T remove(String key1, String key2){
        // Removes only the key2 entry; the inner map stays under key1 even when it becomes empty,
        // and the value is returned without passing through the factory.
        final ConcurrentMap<String,T> cache = this.cache.get(key1);
        if(cache != null)
            return cache.remove(key2);
        return null;
    }

    /**
     * @param j
     * @return the cached filter reference rate, recreated if its definition differs
     */
    @Override
    public DeviationFilterReferenceRateC get(J j, RateFilterDefinition rateFilterconfigDefinition){
        if(null == this.factory){
            throw new UnsupportedOperationException("PriceFactory not set .");
        }

        // Same lazy creation as get(J), but each new value is built from the pair and the rate
        // filter definition.
        final CurrencyPair ccyPair = this.factory.getCurrencyPairObj(j);
        final String key1 = this.factory.getKey1(j);
        final String key2 = this.factory.getKey2(j);

        T cacheValue = null;
        ConcurrentMap<String, T> cacheMap = this.cache.get(key1);
        if(null == cacheMap){
            cacheMap = new ConcurrentHashMap<String, T>();
            cacheMap = this.cache.putIfAbsent(key1, cacheMap);
            if( cacheMap == null){
                cacheMap = this.cache.get(key1);
            }

            cacheValue = this.factory.newPrice(ccyPair, rateFilterconfigDefinition);
            cacheValue = cacheMap.putIfAbsent(key2, cacheValue);
            if(cacheValue == null){
                cacheValue = cacheMap.get(key2);
            }

        }else{
            cacheValue = cacheMap.get(key2);
            // Values in this cache are expected to be DeviationFilterReferenceRateC; a null value
            // casts to null and is caught by the first test below.
            final DeviationFilterReferenceRateC filterref = ((DeviationFilterReferenceRateC)cacheValue);
            // When Definition of provider is different from previous definition 
            // then create a new filterref for the Provider
            if(null == cacheValue || !filterref.isSameRateFilterDefinition(ccyPair, rateFilterconfigDefinition)){
                cacheValue = this.factory.newPrice(ccyPair, rateFilterconfigDefinition);
                // put rather than putIfAbsent, so the newly built value replaces the one whose
                // definition no longer matches, and the old one is simply dropped from the map.
                cacheMap.put(key2, cacheValue);
            }
        }
        return (DeviationFilterReferenceRateC)cacheValue;
    }

}
