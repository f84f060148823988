/*
 * Pricing data element contract for FX implied volatility surfaces, holding two currency pairs, a
 * requirement pair and a mask pair, each with a dealt and a settled currency.
 */
package com.galtaren.finance.fxVolatility;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.volatility.ImpliedVolatilitySurfacePricingDataElement;

public interface FXImpliedVolatilitySurfacePricingDataElement extends ImpliedVolatilitySurfacePricingDataElement {
Currency getMaskDealtCurrency();
Currency getMaskSettledCurrency();
Currency getRequirementDealtCurrency();
Currency getRequirementSettledCurrency();
void setMaskDealtCurrency(Currency anCurrency);
void setMaskSettledCurrency(Currency anCurrency);
void setRequirementDealtCurrency(Currency anCurrency);
void setRequirementSettledCurrency(Currency anCurrency);
}
