package com.galtaren.finance.pricing;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.priceable.Priceable;

/**
 * The interface, PVCalculator, extends interface Calculator and is used to
 * evaluate PV objective.
 *
 */
public interface PVCalculator
extends Calculator
{
    /**
     * Computes the present value of the input priceable.
     * @param priceable the priceable.
     * @param pvObjective the PricingObjective.
     * @param pricingSession the pricing context.
     * @param cache PriceablePricingResultCache.
     */
	public void computePV(
	              Priceable priceable,
	              PricingObjective pvObjective,
	              PricingSession pricingSession,
	              PriceablePricingResultCache cache);
}
