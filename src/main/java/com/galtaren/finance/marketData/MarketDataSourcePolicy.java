package com.galtaren.finance.marketData;

/** 
 * A MarketDataSourcePolicy helps to obtain the corresponding market data source
 * for a MarketDataSession.
 *
 */
public interface MarketDataSourcePolicy {
	/**
	 * Returns the marketSession marketDataSource 
	 * @param aMarketDataSession MarketDataSession
	 * @return MarketDataSource
	 */
	public MarketDataSource getMarketDataSource(MarketDataSession aMarketDataSession);
}
