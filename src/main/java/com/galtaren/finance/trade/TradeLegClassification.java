package com.galtaren.finance.trade;

import com.galtaren.classification.HierarchicalClassification;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilder;

/**
 * TradeLegClassification sub-classes that extend this interface contain information
 * on the classification of a TradeLeg. 
 */
public interface TradeLegClassification extends HierarchicalClassification {
	/**
	 * Returns any FinancialEventBuilder override for the trade leg defined by its classification
	 * @return FinancialEventBuilder
	 */
	public FinancialEventBuilder getFinancialEventBuilder ();

	/**
	 * Sets the FinancialEventBuilder override for the trade leg defined by its classification
	 */
	public void setFinancialEventBuilder (	FinancialEventBuilder aFinancialEventBuilder);
}
