/*
 * Single-tier proxy that inherits delegation from ProxyQuoteAggregatorC and only changes the
 * abbreviated name to STA.
 */
package com.galtaren.broker.aggregate;

/**
 * ProxySingleTierQuoteAggregatorC proxies to the actual SingleTierQuoteAggregator.
 *
 */
public class ProxySingleTierQuoteAggregatorC extends ProxyQuoteAggregatorC
    implements SingleTierQuoteAggregator {
	
	private static final String abbrName = "STA";
	
	@Override
	public String getAbbreviatedName() {
		return abbrName;
	}
}
