/*
 * Declares a netting collection of instrument flows. Flows with the same instrument, payer and
 * receiver add into one, totals are taken per counterparty and instrument, and whole collections
 * can be copied, compared and subtracted; InstrumentFlowCollectionC implements it.
 */
package com.galtaren.finance.instrument;

import com.galtaren.finance.counterparty.Counterparty;

import java.util.Iterator;

public interface InstrumentFlowCollection {
	void addToNet(double anAmount, Instrument anInstruemnt, Counterparty aPayingCounterparty, Counterparty aReceivingCounterparty);

	/**
	 * @param aFlow InstrumentFlow
	 */
	void addToNet(InstrumentFlow aFlow);

	void addToNet(InstrumentFlowCollection aCollection);

	Iterator allUniqueInstruments();

	InstrumentFlowCollection copy();

	double getTotalNet(Counterparty aPayingCounterparty, Instrument anInstruemnt);

	/**
	 * @return double
	 */
	double getTotalPay(Counterparty aPayingCounterparty, Instrument anInstruemnt);

	double getTotalReceive(Counterparty aReceivingCounterparty, Instrument anInstruemnt) ;

	/**
	 * In InstrumentFlowCollectionC this empties the collection but keeps its flow objects for
	 * reuse.
	 */
	void initialize();

	/**
	 * @return java.util.Iterator
	 */
	Iterator iterator();

	boolean matches(InstrumentFlowCollection flows);

	void subtract(InstrumentFlowCollection anInstrumentFlowCollection) throws IllegalArgumentException;
}
