/*
 * Declares a financial event builder that can also produce its collection of events directly from
 * a CashFlowInstrument.
 */
package com.galtaren.finance.instrument;

import com.galtaren.finance.financialEventBuilder.FinancialEventBuilder;

import java.util.Collection;

public interface InstrumentFinancialEventBuilder extends FinancialEventBuilder
{
	Collection createFinancialEvents(CashFlowInstrument inst);

}
