package com.galtaren.finance.pricing;

import com.galtaren.persistence.Entity;

/**
 * A persistent entry in a pricing data map, with two comparisons: isSameAs for equivalence and
 * matches for lookup by key attributes.
 */
public interface PricingDataElement extends Entity {
	/**
	*	Return the deep copy of the receiver.
	*/
	public abstract PricingDataElement deepCopy();
	/**
	*	Return the PricingDataMap containing the receiver.
	*/
	public abstract PricingDataMap getPricingDataMap();
	/**
	*	Return true if aPricingDataElement is equivalent to the receiver.
	*	Must meet functional requirements.
	*/
	public abstract boolean isSameAs(Object anObject);
	/**
	*	Return true if aPricingDataElement matches the receiver.
	*	Need not meet functional requirements.
	*/
	public abstract boolean matches(Object anObject);
	/**
	*	Contain the receiver in aPricingDataMap.
	*/
	public abstract void setPricingDataMap(PricingDataMap aPricingDataMap);
}
