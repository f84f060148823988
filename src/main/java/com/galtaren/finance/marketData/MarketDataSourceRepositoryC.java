/*
 * Maps each market data session to one market data source, made by MarketDataFactory on the first
 * request for that session. Entries live in a WeakHashMap keyed by a clone of the session, so an
 * entry stays only while something outside the map still holds that key strongly. Lookups,
 * inserts, clearing and snapshots synchronize on the repository, while refreshes run outside the
 * lock.
 */
package com.galtaren.finance.marketData;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

/** 
 * A MarketDataSourceRepositoryC is used to obtain the corresponding data source
 * for a MarketDataSession.
 *
 */
public class MarketDataSourceRepositoryC implements MarketDataSourceRepository {
	protected Log log = LogFactory.getLog(getClass());

	/**
	 * Pairs a source with its map key held only weakly; a strong reference from the value would
	 * keep the WeakHashMap key reachable and the entry could never drop out.
	 */
	private class MarketDataSourceRepositoryEntry {
		private WeakReference associatedKey;
		private MarketDataSource marketDataSource;

		public MarketDataSourceRepositoryEntry(Object key, MarketDataSource aMarketDataSource) {
			super();
			associatedKey = new WeakReference(key);
			marketDataSource = aMarketDataSource;
		}

		public Object getKey() {
			return associatedKey.get();
		}

		public MarketDataSource getMarketDataSource() {
			return marketDataSource;
		}

	}

	/**
	 * @see com.galtaren.finance.marketData.MarketDataSourceRepository
	 */
	public MarketDataSourceRepositoryC() {
		super();
		marketDataSources = (new WeakHashMap());
	}

	protected MarketDataSourceRepositoryEntry addMarketDataSource(MarketDataSession aMarketDataSession) {
		MarketDataSourceRepositoryEntry anEntry;
		// We need this sync here cause its possible two threads try and add to the same map
		synchronized (this) {
			// Checks again under the lock so that two threads missing the same session create only
			// one source. The stored key is a clone, which keeps the caller's own session instance
			// out of the map; later lookups find it through equals and hashCode.
			if ((anEntry = (MarketDataSourceRepositoryEntry) marketDataSources.get(aMarketDataSession)) == null) {
				Object aKey = aMarketDataSession.clone();
				if (log.isDebugEnabled()) {
					log.debug("Generating Mkt Data Rep key " + aKey + " for Market Data Session " + aMarketDataSession);
				}
				anEntry = new MarketDataSourceRepositoryEntry(aKey, MarketDataFactory.newMarketDataSource(aMarketDataSession));
				marketDataSources.put(aKey, anEntry);
			}
		}
		return anEntry;

	}

	public synchronized void clear() {
		marketDataSources.clear();
	}

	public Iterator getAllMarketDataSources() {
		List aList = new ArrayList();
		synchronized (this) {
			// Copies the sources into a list while holding the lock, so callers iterate the
			// snapshot without the lock and without seeing concurrent changes.
			Iterator entries = getMarketDataSources().values().iterator();
			while (entries.hasNext()) {
				aList.add(((MarketDataSourceRepositoryEntry) entries.next()).getMarketDataSource());
			}
		}
		return aList.iterator();
	}

	public MarketDataSource getMarketDataSource(MarketDataSession aMarketDataSession) {
		MarketDataSourceRepositoryEntry anEntry;
		// This first lookup also takes the lock; addMarketDataSource checks again under the lock
		// before creating an entry.
		synchronized (this) {
			anEntry = (MarketDataSourceRepositoryEntry) marketDataSources.get(aMarketDataSession);
		}
		// On a miss this falls through to addMarketDataSource, which may find an entry that
		// another thread added in the meantime.
		if (anEntry == null) {
			anEntry = this.addMarketDataSource(aMarketDataSession);
		}

		// The comparison only writes a debug message and the found source is still returned. The
		// cast requires every source made by the factory to be a SharedMarketDataSource.
		if (!aMarketDataSession.equals(((SharedMarketDataSource) anEntry.marketDataSource).getMarketDataSession()))
			log.debug(
				"Error Retrieving MD Source: MD Session Required="
					+ aMarketDataSession
					+ " MD session Source="
					+ ((SharedMarketDataSource) anEntry.marketDataSource).getMarketDataSession());

		// Hands the stored clone to the session; while any object keeps this key strongly
		// reachable, the WeakHashMap keeps the entry.
		aMarketDataSession.setMarketDataSourceRepositoryKey(anEntry.getKey());

		return anEntry.getMarketDataSource();

	}
	
	public Iterator getMarketDataSourceKeys() {
		return getMarketDataSources().keySet().iterator();
	}
	
	/**
	 * @return the marketDataSources.
	 */
	protected WeakHashMap getMarketDataSources() {
		return marketDataSources;
	}
	public void refreshAllMarketDataSources() {
		// Iterates over a snapshot list; a failing refresh is logged and the remaining ones still run.
		Iterator sources = getAllMarketDataSources();
		while (sources.hasNext()) {
			try {
				((MarketDataSource) sources.next()).refresh();
			} catch (Exception e) {
				log.error("MarketDataSourceRepositoryC: error in refreshAllMarketDataSources", e);
			}
		}
	}

	public void refreshMarketDataSource(MarketDataSession aMarketDataSession) {
		try {
			MarketDataSourceRepositoryEntry anEntry;
			synchronized (this) {
				anEntry = (MarketDataSourceRepositoryEntry) marketDataSources.get(aMarketDataSession);
			}
			// A session with no entry is ignored; unlike getMarketDataSource, this never creates a
			// source.
			if (anEntry != null) {
				anEntry.getMarketDataSource().refresh();
			}
		} catch (Exception e) {
			log.error("MarketDataSourceRepositoryC: error in refreshMarketDataSource", e);
		}

	}
	
	private WeakHashMap marketDataSources;
}
