/*
 * FX implied volatility surface contract that labels the inherited surface with the dealt and
 * settled currencies of its pair.
 */
package com.galtaren.finance.fxVolatility;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.volatility.ImpliedVolatilitySurface;

public interface FXImpliedVolatilitySurface extends ImpliedVolatilitySurface {
Currency getDealtCurrency();
Currency getSettledCurrency();
void setDealtCurrency(Currency anCurrency);
void setSettledCurrency(Currency anCurrency);
}
