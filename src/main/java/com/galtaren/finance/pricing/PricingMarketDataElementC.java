package com.galtaren.finance.pricing;

import com.galtaren.finance.marketData.MarketDataElementClassification;
import com.galtaren.finance.marketData.MarketDataElementMask;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Adds a lazily held market data classification to the base data element.
 */
public abstract class PricingMarketDataElementC extends PricingDataElementC implements PricingMarketDataElement {
	protected ValueHolderInterface mdeClassification;	// MarketDataElementClassification

public PricingMarketDataElementC() {
	super();
	mdeClassification = new ValueHolder();
}
/**
 * Copy all attributes of aPricingDataElement into the receiver.
 *
 */
protected void copyAttributesFrom(PricingDataElement aPricingDataElement) {
	// A source that is not a market data element is skipped silently, leaving this classification
	// unchanged.
	if (aPricingDataElement instanceof PricingMarketDataElement) {
		PricingMarketDataElement aPricingQuoteDataElement = (PricingMarketDataElement)aPricingDataElement;
		// The classification is shared by reference, not deep-copied.
		setMarketDataElementClassification(aPricingQuoteDataElement.getMarketDataElementClassification());
	}
}
/**
 * Return the MarketDataElementClassification associated with the receiver.
 *
 */
public MarketDataElementClassification getMarketDataElementClassification() {
	return (MarketDataElementClassification)mdeClassification.getValue();
}
/**
 * Return the MarketDataElementMask associated with the receiver.
 *
 */
public abstract MarketDataElementMask getMarketDataElementMask();
/**
 * Contain aClassification in the receiver.<br>
 * Wire collection and subordinate to aClassification.
 *
 */
public void setMarketDataElementClassification(MarketDataElementClassification aClassification) {
	mdeClassification.setValue(aClassification);
}
}
