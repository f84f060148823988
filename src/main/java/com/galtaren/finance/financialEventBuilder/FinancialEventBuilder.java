package com.galtaren.finance.financialEventBuilder;

import com.galtaren.finance.calculator.Calculator;

import java.util.Collection;

/**
 * Interface for an object which has an approved algorithm for building FinancialEvents from parameters.
 */
public interface FinancialEventBuilder extends Calculator {

	/**
	 * Removes the container's events that were built from parameters, replaces them with newly
	 * created ones and returns the new events.
	 */
	public Collection buildFinancialEvents(final FinancialEventContainer e);

	/**
	 * Returns the events that were removed from the container.
	 */
	public Collection clearFinancialEvents(final FinancialEventContainer e);

	/**
	 * Creates the financial events as directed by this FinancialEventBuilder.
	 */
	public Collection createFinancialEvents(final FinancialEventProducer e);
}
