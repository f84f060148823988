/*
 * Collects MarketTierPrice values in insertion order as a change set. setMarketTierPrice replaces
 * the list itself, so later adds go into the caller's list.
 */
package com.galtaren.finance.marketData;

import java.util.ArrayList;
import java.util.List;

public class MarketTierPriceChangeSet implements
		MarketDataChangeSet<MarketTierPrice> {
	
	private List<MarketTierPrice> marketTierPrices = new ArrayList<MarketTierPrice>();
	
	public List<MarketTierPrice> getMarketTierPrices() {
		return marketTierPrices;
	}

	public void setMarketTierPrice(List<MarketTierPrice> prices) {
		this.marketTierPrices = prices;
	}

	public void addMarketTierPrice(MarketTierPrice price) {
		this.marketTierPrices.add(price);
	}

}
