package com.galtaren.finance.pricing;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.priceable.Priceable;

/**
 * The interface, PV01Calculator, extends interface Calculator and is used to
 * evaluate pv01 objective.
 *
 */
public interface PV01Calculator
extends Calculator
{
    /**
     * Computes the pv01 value of the input priceable.
     * @param priceable the Priceable of interest.
     * @param pv01Objective the PricingObjective.
     * @param pricingSession the pricing context.
     * @param cache the PriceablePricingResultCache.
     */
	public void computePV01(
	              Priceable priceable,
	              PricingObjective pv01Objective,
	              PricingSession pricingSession,
	              PriceablePricingResultCache cache);
}
