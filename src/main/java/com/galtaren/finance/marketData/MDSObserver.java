package com.galtaren.finance.marketData;

import com.galtaren.finance.marketData.fx.FXMarketDataElement;

/**
 * Interface defining what a MarketDataSet (MDS) observer is,
 * and what it is expected to do.
 * 
 */
public interface MDSObserver {
	/**
	 * Notifies the observer that a FXMarketDataElement on the Observed MarketDataSet has changed. 
	 * @param element The changed FXMarketDataElement.
	 */
	public void onMDSChange(FXMarketDataElement element);
	
	/**
	 * Notifies the observer that a market data element has been updated.
	 * @param currencyPair is expected to be in the form "EUR/USD". 
	 */
	void onMDSChange(String currencyPair, String tenor, long updateTime, String updateType);
}
