package com.galtaren.finance.interestRateIndex;

import com.galtaren.classification.HierarchicalClassification;

import java.util.Collection;

/**
 * Classification associated with an InterestRateIndex.
 */
public interface InterestRateIndexClassification extends HierarchicalClassification {
	
	/**
	 * Get the currencies for the classification.
	 * 
	 * @return the collection of currencies.
	 */
	Collection getCurrencyList();
	
	/**
	 * Set the currencies for the classification.
	 * 
	 * @param newCurrencyList the collection of new currencies.
	 */
	void setCurrencyList(Collection newCurrencyList);
	
}
