package com.galtaren.finance.marketData;

import org.eclipse.persistence.sessions.Session;

/** 
 * A PrivateMarketDataSource provide the behaviour of a non-shared market data source.
 *
 */
public interface PrivateMarketDataSource extends SharedMarketDataSource {
	/**
	 * Gives each private source its own session, unlike a shared source.
	 */
	public Session getSession();
	public void setSession(Session aSession);

}
