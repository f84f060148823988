/*
 * Contract a pricing model implements so BESpreadFloatLegObjectiveC can pass it the priceable, the
 * objective itself, the session and the result cache.
 */
package com.galtaren.finance.swap;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.priceable.Priceable;
import com.galtaren.finance.pricing.PriceablePricingResultCache;
import com.galtaren.finance.pricing.PricingObjective;
import com.galtaren.finance.pricing.PricingSession;

public interface BESpreadFloatLegCalculator extends Calculator {
	public void computeBESpreadFloatLeg(Priceable toPrice, PricingObjective objective, PricingSession session,
			PriceablePricingResultCache cache);
}
