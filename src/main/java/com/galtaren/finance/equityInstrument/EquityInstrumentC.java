/*
 * Adds a denomination currency to the inherited instrument state, held in one field that the
 * getter returns exactly as last set.
 */
package com.galtaren.finance.equityInstrument;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.instrument.InstrumentC;

/**
 * Represents an equity instrument.
 */

public class EquityInstrumentC extends InstrumentC implements EquityInstrument {
	protected Currency denominationCurrency;

	public Currency getDenominationCurrency() {
		return denominationCurrency;
	}

	/**
	 * A null argument is stored and later returned unchanged.
	 */
	public void setDenominationCurrency(Currency newCurrency) {
		denominationCurrency = newCurrency;
	}

}
