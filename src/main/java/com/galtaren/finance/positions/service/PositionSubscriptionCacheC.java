package com.galtaren.finance.positions.service;

import com.galtaren.finance.positions.core.PositionSubscriptionWrapperC;
import com.galtaren.finance.positions.core.PositionVOBMessageHandler;
import com.galtaren.finance.positions.exception.PositionSubscriptionException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 *
 * Position Subscription Cache
 *
 * Handles the addition/removal of a subscription from cache.
 *
 */
public class PositionSubscriptionCacheC {

	/* A map of lists of subscriptions arranged by a hierarchical set of keys. */
	private final ConcurrentMap<PositionSubscriptionPrimaryKeyC, 
		ConcurrentMap<PositionSubscriptionSecondaryKeyC, List<PositionSubscriptionWrapperC>>> subscriptionMap = new ConcurrentHashMap<PositionSubscriptionPrimaryKeyC, 
			ConcurrentMap<PositionSubscriptionSecondaryKeyC, List<PositionSubscriptionWrapperC>>>(128);

	protected Log log = LogFactory.getLog(getClass());

	/** holds the active position subscriptions. */
	private final ConcurrentMap<PositionSubscriptionInfo, PositionSubscriptionWrapperC> subscriptionWrapperMap = new ConcurrentHashMap<PositionSubscriptionInfo, PositionSubscriptionWrapperC>(128);

	/**
	 * Add the subscription to the subscription cache.
	 * 
	 * @param subscriptionInfo
	 *            The Subscription Info
	 * @param messageHandler
	 *            The message handler
	 * @return true if successful
	 */
	boolean addSubscriptionToCache(PositionSubscriptionInfo subscriptionInfo, PositionVOBMessageHandler messageHandler) throws PositionSubscriptionException, SQLException {
		boolean status = false;

		try {
			// Both exceptions from construction and key lookup propagate, so false is never
			// returned; a call either returns true or throws.
			PositionSubscriptionWrapperC wrapper = new PositionSubscriptionWrapperC(subscriptionInfo, messageHandler);

			/* keep a copy of the active subscriptions; an equal info replaces the earlier wrapper. */
			PositionSubscriptionWrapperC previous = subscriptionWrapperMap.put(subscriptionInfo, wrapper);

			// Finding, creating and filling the per-key list happens under one lock because
			// ArrayList is not thread safe and check-then-put on the maps is not atomic.
			synchronized (subscriptionMap) {
				if (subscriptionMap.containsKey(subscriptionInfo.getPrimaryKey())) {
					PositionSubscriptionSecondaryKeyC secondaryKey = subscriptionInfo.getSecondaryKey();

					ConcurrentMap<PositionSubscriptionSecondaryKeyC, List<PositionSubscriptionWrapperC>> subMap = subscriptionMap.get(subscriptionInfo.getPrimaryKey());

					if (subMap.containsKey(secondaryKey)) {
						// Adding the same info twice replaces the earlier wrapper in the list, so
						// one removal takes the subscription out.
						subMap.get(secondaryKey).remove(previous);
						subMap.get(secondaryKey).add(wrapper);
					} else {
						List<PositionSubscriptionWrapperC> wrapperLists = new ArrayList<PositionSubscriptionWrapperC>();
						wrapperLists.add(wrapper);
						subMap.put(secondaryKey, wrapperLists);
					}
				} else {
					PositionSubscriptionSecondaryKeyC secondaryKey = subscriptionInfo.getSecondaryKey();

					ConcurrentMap<PositionSubscriptionSecondaryKeyC, List<PositionSubscriptionWrapperC>> subMap = new ConcurrentHashMap<PositionSubscriptionSecondaryKeyC, List<PositionSubscriptionWrapperC>>();

					List<PositionSubscriptionWrapperC> wrapperLists = new ArrayList<PositionSubscriptionWrapperC>();
					wrapperLists.add(wrapper);

					subMap.put(secondaryKey, wrapperLists);

					subscriptionMap.put(subscriptionInfo.getPrimaryKey(), subMap);
				}
			}

			status = true;

		} catch (PositionSubscriptionException e) {
			throw e;
		}

		return status;
	}

	
	/**
	 * Remove the subscription from the subscription cache.
	 * 
	 * @param subscriptionInfo
	 *            The Subscription Info for the subscription to remove.
	 * @return true if successful
	 */
	boolean removeSubscriptionFromCache(PositionSubscriptionInfo subscriptionInfo) {

		boolean subscriptionExists = false;

		try {

			synchronized (subscriptionMap) {
				ConcurrentMap<PositionSubscriptionSecondaryKeyC, List<PositionSubscriptionWrapperC>> subMap = subscriptionMap.get(subscriptionInfo.getPrimaryKey());

				if (subMap != null) {
					List subscriptionList = subMap.get(subscriptionInfo.getSecondaryKey());
					if (subscriptionList != null) {
						// The removal matches the wrapper stored for this info, which also leaves
						// subscriptionWrapperMap; emptied lists and sub-maps are dropped from the
						// key map.
						subscriptionExists = subscriptionList.remove(subscriptionWrapperMap.remove(subscriptionInfo));
						if (subscriptionList.isEmpty()) {
							subMap.remove(subscriptionInfo.getSecondaryKey());
							if (subMap.isEmpty()) {
								subscriptionMap.remove(subscriptionInfo.getPrimaryKey());
							}
						}
					}
				} else {
					
					// This branch only runs when get returned null, so under the lock the remove
					// also finds nothing and the result stays false.
					Object subscription = subscriptionMap.remove(subscriptionInfo.getPrimaryKey());

					subscriptionExists = (subscription != null) ? true: false;
				}
			}

			// A missing subscription is logged rather than thrown, and the caller gets false.
			if (!subscriptionExists) {
				log.error("removal of subscription failed :" + subscriptionInfo);
			}
		} catch (PositionSubscriptionException e) {
			log.error("Exception occured while trying to remove subscription  :", e);
		}

		return subscriptionExists;
	}
	
	
	/**
	 * Returns a read-only view of the active nodes, to support the listing of
	 * active subscriptions.
	 */
	public Map<PositionSubscriptionPrimaryKeyC, ConcurrentMap<PositionSubscriptionSecondaryKeyC, List<PositionSubscriptionWrapperC>>> getMapCopy() {

		Map<PositionSubscriptionPrimaryKeyC, ConcurrentMap<PositionSubscriptionSecondaryKeyC, List<PositionSubscriptionWrapperC>>> keysMap = null;

		synchronized (subscriptionMap) {
			// wrap the map in an unmodifiable view under the lock.
			keysMap = Collections.unmodifiableMap(subscriptionMap);
		}

		return keysMap;
	}
	
	
	/**
	 * Works out if any of the keys passed already exists within the current
	 * subscriptions.
	 * 
	 * @param keys
	 *            A list of keys to check against the current active
	 *            subscriptions.
	 * 
	 * @return true if there is an intersection with a key.
	 */
	public boolean isKeyExist(List<PositionSubscriptionPrimaryKeyC> keys) {
		boolean exists = false;

		// An empty list returns false; a null list throws NullPointerException. No lock is taken,
		// so a concurrent add or remove may or may not be seen.
		for (PositionSubscriptionPrimaryKeyC key : keys) {
			exists = subscriptionMap.containsKey(key);
			if (exists) {
				break;
			}
		}

		return exists;
	}
}
