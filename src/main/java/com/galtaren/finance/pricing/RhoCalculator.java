package com.galtaren.finance.pricing;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.priceable.Priceable;

/**
 * The Interface RhoCalculator.
 */
public interface RhoCalculator extends Calculator {
	/**
	 * Compute rho.
	 * 
	 * @param priceable the priceable
	 * @param objective the objective
	 * @param pricingSession the pricing session
	 * @param cache the cache
	 */
	void computeRho(
		Priceable priceable,
		PricingObjective objective,
		PricingSession pricingSession,
		PriceablePricingResultCache cache);
}
