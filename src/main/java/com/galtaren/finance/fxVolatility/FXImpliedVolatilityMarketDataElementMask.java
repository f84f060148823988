/*
 * Mask contract for selecting FX implied volatility surfaces by currency pair, adding dealt and
 * settled currency accessors to the surface mask.
 */
package com.galtaren.finance.fxVolatility;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.volatility.ImpliedVolatilitySurfaceMarketDataElementMask;

public interface FXImpliedVolatilityMarketDataElementMask extends ImpliedVolatilitySurfaceMarketDataElementMask {
	Currency getDealtCurrency();

	Currency getSettledCurrency();

	void setDealtCurrency(Currency anCurrency);

	void setSettledCurrency(Currency aCurrency);
}
