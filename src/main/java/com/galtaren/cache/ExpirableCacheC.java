/*
 * Keeps keyed objects in a StandardHashbeltExpirationSystem made of several containers, built from
 * a container count and a rotation interval, and forwards each ExpirableCache call to it. The
 * inner BaseExpirationSystem adds clearing, counting and copying across all containers, and can
 * move an entry to the first container when it is looked up. Containers dropped by removeAll, and
 * any the superclass hands to the handler, go to BaseExpirationHandler, which logs their values at
 * debug level and empties them.
 */
package com.galtaren.cache;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.util.hashbelt.ConcurrentReaderHashMapHashbeltContainer;
import com.galtaren.util.hashbelt.ExpirationHandler;
import com.galtaren.util.hashbelt.HashbeltContainer;
import com.galtaren.util.hashbelt.StandardHashbeltExpirationSystem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * If we have several containers we can know what are new objects and what are
 * old objects not requested for a while.
 */
public abstract class ExpirableCacheC implements ExpirableCache
{
	/**
	 * getClass() gives the concrete subclass, so log output is filed under the subclass name
	 * rather than this abstract class.
	 */
	protected Log log = LogFactory.getLog(getClass());

	protected BaseExpirationSystem cache;

	public ExpirableCacheC(int numOfContainers, int rotationIntervalInMilliSeconds, boolean moveToFirstContainerOnLookup)
	{
		// Create a new concurrent cache container.
		cache = new BaseExpirationSystem(numOfContainers, rotationIntervalInMilliSeconds, moveToFirstContainerOnLookup);
	}

	/**
	 * Uses DEFAULT_CONTAINER containers and DEFAULT_ROTATION_PERIOD as the interval, and moves
	 * entries to the first container on lookup.
	 */
	protected ExpirableCacheC()
	{
		// Create a new concurrent cache container.
		cache = new BaseExpirationSystem(DEFAULT_CONTAINER, DEFAULT_ROTATION_PERIOD, true);
	}

	public Object get(String key)
	{
		Object obj = cache.get(key);
		return obj;
	}

	public void add(String key, Object object)
	{
		cache.put(key, object);
	}

	public void remove(String id) {
		this.cache.remove(id);
	}

	public void removeAll() {
		this.cache.removeAll();
	}

	public int size()
	{
		return cache.size();
	}

	public Map getAllCachedEntities()
	{
		return cache.getAll();
	}

	/**
	 * Inner class overriding StandardHashbeltExpirationSystem
	 */
	protected class BaseExpirationSystem extends StandardHashbeltExpirationSystem
	{
		private boolean moveToFirstContainer = false;

		public BaseExpirationSystem(int numOfContainers, long rotationIntervalInMilliSeconds, boolean moveToFirst)
		{
			super(numOfContainers, rotationIntervalInMilliSeconds, new BaseExpirationHandler());
			this.moveToFirstContainer = moveToFirst;
		}

		protected HashbeltContainer getNewContainer()
		{
			return new ConcurrentReaderHashMapHashbeltContainer();
		}

		/**
		 * Swaps in a fresh array of empty containers first, and only then hands each old container
		 * to the expiration handler to be cleared, so lookups after the swap already see the new
		 * empty containers.
		 */
		public void removeAll() {
			HashbeltContainer[] oldContainers = this._containers;
			HashbeltContainer[] newContainers = new HashbeltContainer[this._numberOfContainers];
			for (int i = 0; i < this._numberOfContainers; i++)
			{
				HashbeltContainer newContainer = getNewContainer();
				newContainers[i] = newContainer;
			}
			this._containers = newContainers;
			for(HashbeltContainer container : oldContainers) {
				this._expirationHandler.handleExpiredContainer(container);
			}
		}

		/**
		 * Skips null slots in the container array and adds up the sizes of the rest.
		 */
		public int size()
		{
			int size = 0;
			for(HashbeltContainer container : _containers) {
				if (container != null){
					size += container.size();
				}
			}
			return size;
		}
		
		/**
		 * The move-on-lookup flag is fixed at construction and passed unchanged to every lookup.
		 */
		public Object get(Object key)
		{
			return this.findObjectForKey(key, this.moveToFirstContainer);
		}
		
		/**
		 * Copies every entry into a new HashMap sized by the current count, holding the lock on
		 * the containers array; if a key sits in more than one container, the value from the later
		 * container in array order wins.
		 */
		public Map getAll()
		{
			Map cachedObjects = new HashMap(this.size());
			synchronized (_containers)
			{
				for (int i = 0; i < _containers.length; i++)
				{
					HashbeltContainer container = _containers[i];
					for (Iterator iter = container.getKeys(); iter.hasNext();)
					{
						Object key = iter.next();
						cachedObjects.put(key, container.get(key));
					}
				}
			}
			return cachedObjects;
		}
		
		
	}

	/**
	 * Inner class implementing ExpirationHandler
	 */
	private class BaseExpirationHandler implements ExpirationHandler
	{
		/**
		 * Values are walked and logged only when debug is on; the container is emptied either way.
		 */
		public void handleExpiredContainer(HashbeltContainer expiredContainer)
		{
			if (log.isDebugEnabled())
			{
				for (Iterator it = expiredContainer.getValues(); it.hasNext();)
				{
					log.debug("BEH.handleExpiredContainer : Remove object=" + it.next());
				}
			}
			expiredContainer.clear();
		}
	}

}
