/*
 * Contract a pricing model implements so BERateFixedLegObjectiveC can pass it the priceable, the
 * objective itself, the session and the result cache.
 */
package com.galtaren.finance.swap;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.priceable.Priceable;
import com.galtaren.finance.pricing.PriceablePricingResultCache;
import com.galtaren.finance.pricing.PricingObjective;
import com.galtaren.finance.pricing.PricingSession;

public interface BERateFixedLegCalculator extends Calculator {
	public void computeBERateFixedLeg(Priceable toPrice, PricingObjective objective, PricingSession session,
			PriceablePricingResultCache cache);
}
