package com.galtaren.finance.marketData;

/**
 * This interface defines a marketdata source that is shared by zero or more MarketDataSession
 * instances.
 */
public interface SharedMarketDataSource extends MarketDataSource {

/**
 * Sets the MarketDataSession.
 *@param aMarketDataSession the marketDataSession which this source should have.
 */
public void setMarketDataSession(MarketDataSession aMarketDataSession);

/**
 * Returns the marketDataSession which this source has associated with it.
 */
public MarketDataSession getMarketDataSession();
}
