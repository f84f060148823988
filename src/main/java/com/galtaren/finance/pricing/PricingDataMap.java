package com.galtaren.finance.pricing;

import com.galtaren.persistence.NamedEntity;

import java.util.Vector;

/**
 * A named set of pricing data elements, with an optional parent map consulted when a lookup fails
 * locally.
 */
public interface PricingDataMap extends NamedEntity {
	/**
	*	Remove all PricingDataElements from the receiver. Do not remove the PricingDataMap.
	*/
	public abstract void clearPricingDataMap();
	/**
	*	Return true if the receiver contains a PricingDataElement matching anElement.
	*/
	public abstract boolean containsPricingDataElement(PricingDataElement anElement);
	/**
	*	Return the deep copy of the receiver.
	*/
	public abstract PricingDataMap deepCopy();
	/**
	*	Return the PricingDataElement in the receiver matching anElement.
	*/
	public abstract PricingDataElement getMatchingPricingDataElement(PricingDataElement anElement);
	/**
	*	Return the parent PricingDataMap of the receiver.
	*/
	public abstract PricingDataMap getParentPricingDataMap();
	/**
	*	Return the PricingDataElements in the receiver as a vector.
	*/
	public abstract Vector getPricingDataElementsAsVector();
	/**
	*	Contain anElement in the receiver.<br>
	*	Wire collection and subordinate to anElement.
	*/
	public abstract void putPricingDataElement(PricingDataElement anElement);
	/**
	*	Unhitch anElement from the receiver.<br>
	*	Unwire collection and subordinate from anElement.
	*/
	public abstract void removePricingDataElement(PricingDataElement anElement);
	/**
	*	Set the parent PricingDataMap of the receiver.
	*/
	public abstract void setParentPricingDataMap(PricingDataMap newParentPricingDataMap);
}
