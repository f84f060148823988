package com.galtaren.finance.capFloorVolatility;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.pricing.OptionPricingParameter;
import com.galtaren.finance.volatility.ImpliedVolatilitySurface;

/**
 * A CapFloorVolatilitySurface is an implied volatility surface for caps and floors in a currency.
 */
public interface CapFloorVolatilitySurface extends ImpliedVolatilitySurface {
/**
	 * Returns the currency of this surface.
	 * @return com.galtaren.finance.currency.Currency
	 */

	Currency getCurrency();

/**
	 * Sets the currency of this surface.
	 * @param newCurrency com.galtaren.finance.currency.Currency
	 */

	void setCurrency(Currency newCurrency);

/**
	 * Returns the volatility for the given option pricing parameters.
	 *@param optionParam com.galtaren.finance.pricing.OptionPricingParameter
	 *@return double
	 */

	double getVolatility(OptionPricingParameter optionParam);
}
