package com.galtaren.finance.financialEvent;

import com.galtaren.finance.fx.FXRate;

/**
 * Model for common elements of any ContingentCurrencyPaymentEvent
 */
public interface ContingentCurrencyPaymentEvent extends ContingentPaymentEvent
{
    /** Returns the ContingentCurrencyPaymentEvent's StrikeFXRate value */
	public FXRate getStrikeFXRate();

    /** Stores the value of the strikeFXRate passed in */
    public void setStrikeFXRate(FXRate strikeRate);
}
