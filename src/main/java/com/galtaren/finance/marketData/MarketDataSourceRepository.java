package com.galtaren.finance.marketData;

import java.util.Iterator;

/** 
 * A MarketDataSourceRepository is used to obtain the corresponding data source
 * for a MarketDataSession.
 *
 */
public interface MarketDataSourceRepository {
	/** 
	 * Clears the MarketDataSourceRepository.
	 */
	public void clear();
	
	/**
	 * @return an Iterator over the MarketDataSources the repository knows about
	 */
	public Iterator getAllMarketDataSources();
	
	/** 
	 * @param aMarketDataSession MarketDataSession
	 * @return a marketDataSource 
	 */
	public MarketDataSource getMarketDataSource(MarketDataSession aMarketDataSession);
	
	/**
	 * @return an Iterator over the MarketDataSource keys the repository knows about
	 */
	public Iterator getMarketDataSourceKeys();
	
	/** 
	 * Refreshes all MarketDataSources the MarketDataSourceRepository knows about.
	 */
	public void refreshAllMarketDataSources(); 

	/** 
	 * Refresh marketdata source for the corresponding MarketDataSession
	 */
	public void refreshMarketDataSource(MarketDataSession aMarketDataSession); 
}
