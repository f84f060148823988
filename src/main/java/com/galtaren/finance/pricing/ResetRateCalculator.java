package com.galtaren.finance.pricing;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.priceable.Priceable;

/**
 * The Interface ResetRateCalculator.
 */
public interface ResetRateCalculator extends Calculator
{
	/**
	 * Compute the reset rate.
	 * 
	 * @param priceable the priceable
	 * @param objective the objective
	 * @param pricingSession the pricing session
	 * @param cache the cache
	 */
	void computeResetRate(Priceable priceable, PricingObjective objective, PricingSession pricingSession, PriceablePricingResultCache cache);
}
