package com.galtaren.finance.marketData;

import java.util.List;

/**
 * Type safe interface that is used to collect market price tiers.
 *
 * @param <T> the type of market price tier
 */
public interface MarketDataChangeSet<T> {

	/**
	 * Returns list of available FXMarketDataTier 
	 * @return list of FXMarketDataTier
	 */
	List<T> getMarketTierPrices();

	/**
	 * Sets the market price tiers
	 * @param marketTierPrices
	 */
	void setMarketTierPrice(List<T> marketTierPrices);

	/**
	 * Add a market price tier
	 * @param marketTierPrice
	 */
	void addMarketTierPrice(T marketTierPrice);


}
