/*
 * Declares an amount of an instrument that moves from a paying to a receiving counterparty. The
 * amount can be read signed from either side, flows match on instrument plus both counterparties,
 * and a matching flow can be subtracted; InstrumentFlowC implements it.
 */
package com.galtaren.finance.instrument;

import com.galtaren.finance.counterparty.Counterparty;

public interface InstrumentFlow extends AmountOfInstrument {
	double getPay(Counterparty aCounterparty, Instrument anInstruemnt)
		 throws IllegalArgumentException ;

	Counterparty getPayingCounterparty();

	double getReceive(Counterparty aCounterparty, Instrument anInstruemnt)
		 throws IllegalArgumentException ;

	Counterparty getReceivingCounterparty();

	boolean matches(Instrument anInstruemnt,
					Counterparty aPayingCounterparty,
					Counterparty aReceivingCounterparty);

	boolean matches(InstrumentFlow aFlow);
	void setPayingCounterparty(Counterparty fromCounterparty);

	void setReceivingCounterparty(Counterparty toCounterparty);

	void subtract(InstrumentFlow aFlow) throws IllegalArgumentException;
}
