package com.galtaren.finance.marketData.updater;

import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.marketData.MarketDataSet;

/**
 * MarketDataChangeObserver is an interface for classes interested in getting market data update notifications.
 * Such classes can implement this interface and then register with a MarketDataUpdater (through the addObserver method)
 * to get updates from MarketDataUpdater.
 */
public interface MarketDataChangeObserver
{
	/**
	 * This method is called by MarketDataUpdater to notify about updates - both the source MarketDataSet 
	 * and the updated MarketDataElement are passed in.
	 * 
	 * After an update, this method gets called for each element.
	 * @param updater	The underlying MarketDataUpdater
	 * @param mds		The corresponding MarketDataSet
	 * @param mde	The updated MarketDataElement
	 *
	 */
	public void update(MarketDataUpdater updater, MarketDataSet mds, MarketDataElement mde);
}
