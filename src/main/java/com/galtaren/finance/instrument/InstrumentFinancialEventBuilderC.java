/*
 * Abstract event builder for cash flow instruments: the producer entry point casts its argument
 * and funnels into the instrument overload, which defers to the superclass's event creation.
 */
package com.galtaren.finance.instrument;

import com.galtaren.finance.financialEventBuilder.FinancialEventBuilderC;
import com.galtaren.finance.financialEventBuilder.FinancialEventProducer;

import java.util.Collection;

public abstract class InstrumentFinancialEventBuilderC extends FinancialEventBuilderC implements InstrumentFinancialEventBuilder
{

	public Collection createFinancialEvents(FinancialEventProducer producer)
	{
		return createFinancialEvents((CashFlowInstrument)producer);
	}

	public Collection createFinancialEvents(CashFlowInstrument inst)
	{
		// The super prefix binds the call to the superclass body; an unqualified call would select
		// this same overload and recurse without end.
		return super.createFinancialEvents(inst);
	}
}
