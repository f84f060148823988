/*
 * Classification for a trade leg that can carry a financial event builder, stored in a value
 * holder created with each instance so the getter returns null until a builder is set.
 */
package com.galtaren.finance.trade;

import com.galtaren.classification.HierarchicalClassificationC;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilder;
import com.galtaren.spaces.serialize.ClassSerializer;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * TradeLegClassification sub-classes must extend this class to describe
 * themselves
 */

@ClassSerializer(name = "tlc")
public class TradeLegClassificationC extends HierarchicalClassificationC
		implements TradeLegClassification {
	
	/**
	 * Initialized at declaration so getFinancialEventBuilder and setFinancialEventBuilder never
	 * meet a missing holder.
	 */
	private ValueHolderInterface financialEventBuilder = new ValueHolder();
	
	public FinancialEventBuilder getFinancialEventBuilder() {
		return (FinancialEventBuilder)financialEventBuilder.getValue();
	}

	public void setFinancialEventBuilder(
			FinancialEventBuilder aFinancialEventBuilder) {
		this.financialEventBuilder.setValue(aFinancialEventBuilder);
	}
}
