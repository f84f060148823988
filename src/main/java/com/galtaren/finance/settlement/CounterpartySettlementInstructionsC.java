/*
 * Adds an instrument and a counterparty to the trade settlement instructions inherited from
 * TradeSettlementInstructionsC, each kept in its own EclipseLink value holder. Getters cast
 * whatever their holder returns, and setters store the argument as given, null included, with no
 * checks.
 */
package com.galtaren.finance.settlement;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.instrument.Instrument;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Partial templates that need the associated trade to be used bring all the information into context
 */
public class CounterpartySettlementInstructionsC extends TradeSettlementInstructionsC implements CounterpartySettlementInstructions {

    /**
     * Created empty by the constructor, so each getter returns null until its setter is called.
     */
    protected ValueHolderInterface counterparty, instrument;

    public CounterpartySettlementInstructionsC() {
        counterparty = new ValueHolder(); // referencing
        instrument = new ValueHolder(); // referencing
    }

    /**
     * @see com.galtaren.finance.settlement.CounterpartySettlementInstructions#getInstrument()
     */
    public Instrument getInstrument() {
        // The cast relies on the holder only ever receiving an Instrument, which setInstrument
        // guarantees.
        return (Instrument) instrument.getValue();
    }

    public void setInstrument(Instrument argInstrument) {
        instrument.setValue(argInstrument);
    }

    public Counterparty getCounterparty() {
        return (Counterparty) counterparty.getValue();
    }

    /**
     * Passing null clears the counterparty, so later getCounterparty calls return null.
     */
    public void setCounterparty(Counterparty argCounterparty) {
        counterparty.setValue(argCounterparty);
    }
}
