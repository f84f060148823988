/*
 * Contract for pricing models that compute a discount factor for a priceable and record it in the
 * given cache.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.priceable.Priceable;

public interface DiscountFactorCalculator
    extends Calculator {

  public void computeDiscountFactor(Priceable p, PricingObjective po,
                                    PricingSession ps,
                                    PriceablePricingResultCache cache);

}
