/*
 * Declares two entry points that compute interest, either simple or summed, for a priceable under
 * an objective, writing results into the cache.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.priceable.Priceable;

public interface InterestCalculator
extends Calculator {
   void computeInterest(Priceable priceable, PricingObjective objective,
         PricingSession ps, PriceablePricingResultCache cache);
   
   void computeSummedInterest(Priceable priceable, PricingObjective objective,
         PricingSession ps, PriceablePricingResultCache cache);

}
