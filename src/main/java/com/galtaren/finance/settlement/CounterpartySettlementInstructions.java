package com.galtaren.finance.settlement;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.instrument.Instrument;

/**
 * Partial settlement instructions that relies on context information (trade) to
 * make sense
 */
public interface CounterpartySettlementInstructions extends TradeSettlementInstructions {
    /**
     * Get the instrument.
     * 
     * @return instrument instument field value
     */
    public Instrument getInstrument();

    /**
     * Set the instrument.
     * 
     * @param argInstrument New instrument value
     */
    public void setInstrument(Instrument argInstrument);

    /**
     * Get the counterparty.
     * 
     * @return Counterparty Counterparty field value
     */
    public Counterparty getCounterparty();

    /**
     * Set the counterparty.
     * 
     * @param counterparty New counterparty value
     */
    public void setCounterparty(Counterparty counterparty);
}
