package com.galtaren.cache;

import java.util.Map;

public interface ExpirableCache
{
	/**
	 * Used by the no-argument constructor of ExpirableCacheC as the rotation interval, in
	 * milliseconds, between container shifts.
	 */
	public static final long DEFAULT_ROTATION_PERIOD  = 5000L;
	/**
	 * Default number of containers; with the default period an entry not looked up lasts at most
	 * about 5 x 5000 ms.
	 */
	public static final int DEFAULT_CONTAINER = 5;
	
	/** Returns the object for this key or null if this key does not exist 
	 * 
	 * @param key
	 * @return
	 */
	public Object get(String key);

	/** Adds a new object using the key as ID.
	 * 
	 * @param id
	 * @param order
	 */
	public void add(String id, Object order);

	/** Removes an object from the cache. The call must succeed always.
	 * The behaviour is undefined if the ID does not exist. 
	 * 
	 * @param id
	 */
	public void remove(String id);

	/** Returns the current size of the cache. 
	 * 
	 * @return
	 */
	public int size();
	
	public Map getAllCachedEntities();

}
