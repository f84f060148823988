/*
 * Interface a pricing model implements so the gamma objective can hand it the priceable,
 * objective, session and result cache.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.priceable.Priceable;

public interface GammaCalculator extends Calculator {
  void computeGamma(Priceable priceable, PricingObjective objective,
                    PricingSession pricingSession,
                    PriceablePricingResultCache results);


}
