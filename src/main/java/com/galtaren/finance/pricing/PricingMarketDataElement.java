package com.galtaren.finance.pricing;

import com.galtaren.finance.marketData.MarketDataElementClassification;
import com.galtaren.finance.marketData.MarketDataElementMask;

/**
 * A data element tied to a market data element classification, with a mask supplied by subclasses.
 */
public interface PricingMarketDataElement extends PricingDataElement {
	/**
	*	Return the MarketDataElementClassification associated with the receiver.
	*/
	public abstract MarketDataElementClassification getMarketDataElementClassification();
	/**
	*	Return the MarketDataElementMask associated with the receiver.
	*/
	public abstract MarketDataElementMask getMarketDataElementMask();
	/**
	*	Contain aClassification in the receiver.<br>
	*	Wire collection and subordinate to aClassification.
	*/
	public abstract void setMarketDataElementClassification(MarketDataElementClassification aClassification);
}
