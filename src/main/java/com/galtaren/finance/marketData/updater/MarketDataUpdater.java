/*
 * Contract for an object bound to one market data set that applies JMS ObjectMessage updates to it
 * and tells registered change observers.
 */
package com.galtaren.finance.marketData.updater;

import com.galtaren.finance.marketData.MarketDataSet;

import javax.jms.ObjectMessage;

public interface MarketDataUpdater
{
	public com.galtaren.finance.marketData.MarketDataSet getMarketDataSet();

	public void setMarketDataSet(MarketDataSet binder);

	public void updateMarketDataSet(ObjectMessage msg);

	/** Adds MarketDataChangeObservers */
	void addObserver(MarketDataChangeObserver o);

	/** Removes MarketDataChangeObservers */
	void removeObserver(MarketDataChangeObserver o);
}
