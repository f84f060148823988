package com.galtaren.finance.instrument;

import com.galtaren.finance.financialEvent.FinancialEventCollection;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilder;
import com.galtaren.finance.financialEventBuilder.FinancialEventContainer;
import com.galtaren.finance.financialEventBuilder.FinancialEventProducer;

import java.util.Collection;

/**
 *  An Instrument that is capable of producing cash flows.
 */
public interface CashFlowInstrument extends Instrument, FinancialEventProducer, FinancialEventContainer {

	/**
	 * Returns the live, owned collection of this instrument's financial events; changes to it
	 * change the instrument.
	 */
	public Collection getFinancialEvents();

	/**
	 * Returns the FinancialEventCollection which wraps this instrument's
	 * FinancialEvents. It provides a number of utility methods to simplify
	 * finding sublists of those FinancialEvents based on various criteria.
	 *
	 * @return FinancialEventCollection which wraps this instrument's
	 * FinancialEvents.
	 */
	public FinancialEventCollection getFinancialEventCollection();

	/**
	 * Returns the {@link FinancialEventBuilder} which implements the algorithm
	 * for building this Instrument's FinancialEvents.
	 *
	 * @return FinancialEventBuilder which implements the algorithm for building
	 * this Instrument's FinancialEvents.
	 */
	public FinancialEventBuilder getFinancialEventBuilder();

	/**
	 * Setter method for the financialEventBuilder property.
	 *
	 * @param eventBuilder
	 * @see #getFinancialEventBuilder
	 */
	public void setFinancialEventBuilder(FinancialEventBuilder eventBuilder);
}
