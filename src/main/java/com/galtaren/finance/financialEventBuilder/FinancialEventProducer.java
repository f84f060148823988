package com.galtaren.finance.financialEventBuilder;

import java.util.Collection;

/**
 * Interface for an object which has an approved algorithm for building FinancialEvents from
 * parameters.
 */
public interface FinancialEventProducer {

	/**
	 * Creates the financial events of this producer.
	 */
	public Collection createFinancialEvents();
}
