package com.galtaren.finance.marketData;

import org.eclipse.persistence.sessions.Session;

/**
 * A PrivateMarketDataSourceC provides the standard market data source behavior 
 * on the decorated market data source.
 */
public class PrivateMarketDataSourceC extends SharedMarketDataSourceC implements PrivateMarketDataSource {
	
	protected void addElementsToCache(MarketDataElementMask aMarketDataElementMask) {
		// Each call overwrites the cached result for that mask with a fresh computation.
		matchedElementsCache.put(aMarketDataElementMask, getElementsToAddToCache(aMarketDataElementMask));
	}

	public void refresh() {
		// Clearing the element list makes the elements load again on next use; the mask cache is
		// not cleared here.
		super.setElementList(null);
	}
	
	/**
	 * @see com.galtaren.finance.marketData.PrivateMarketDataSource#setSession(org.eclipse.persistence.sessions.Session)
	 */
	public void setSession(Session aSession) {
		session = aSession;
	}
}
