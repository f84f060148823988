/*
 * Multi-tier proxy that inherits delegation from ProxyQuoteAggregatorC and only changes the
 * abbreviated name to MTA.
 */
package com.galtaren.broker.aggregate;

/**
 * ProxyMultiTierQuoteAggregatorC proxies to the actual MultiTierQuoteAggregator.
 *
 */
public class ProxyMultiTierQuoteAggregatorC extends ProxyQuoteAggregatorC 
    implements MultiTierQuoteAggregator {
	
	private static final String abbrName = "MTA";
	
	@Override
	public String getAbbreviatedName() {
		return abbrName;
	}
}
