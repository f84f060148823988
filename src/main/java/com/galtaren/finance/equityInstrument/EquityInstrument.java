package com.galtaren.finance.equityInstrument;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.instrument.Instrument;

/**
 * Model for common elements of any Equity Instrument
 */
public interface EquityInstrument extends Instrument
{
    /** Returns the Currency in which the instrument was denominated */
    public Currency getDenominationCurrency();

    /** Sets the Currency in which the instrument is denominated */
    public void setDenominationCurrency(Currency newCurrency);
}
