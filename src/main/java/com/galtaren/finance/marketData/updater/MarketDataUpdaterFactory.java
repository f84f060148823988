/*
 * Maps a market data type name to a new updater: only "IFSFXMarketData" yields an
 * FXMarketDataUpdaterC, and any other name, null included, gives null. The static getter delegates
 * to the current instance.
 */
package com.galtaren.finance.marketData.updater;

import com.galtaren.util.Factory;

public class MarketDataUpdaterFactory extends Factory
{
	protected static MarketDataUpdaterFactory current = new MarketDataUpdaterFactory();

	protected MarketDataUpdater _getMarketDataUpdater(String mktDataType)
	{
		if("IFSFXMarketData".equals(mktDataType))
		{
			return new FXMarketDataUpdaterC();
		}

		return null;
	}

	public static MarketDataUpdater getMarketDataUpdater(String mktDataType)
	{
		return current._getMarketDataUpdater(mktDataType);
	}
}
