package com.galtaren.finance.pricing;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.priceable.Priceable;

/**
 * Contract for models that compute implied volatility for a priceable and store it in the results
 * cache under the given objective.
 */
public interface ImpliedVolatilityCalculator
    extends Calculator {

  /**
   * computeImpliedVolatility
   *
   * @param priceable Priceable
   * @param objective PricingObjective
   * @param pricingSession PricingSession
   * @param results PriceablePricingResultCache
   */
  void computeImpliedVolatility(Priceable priceable, PricingObjective objective,
  PricingSession pricingSession, PriceablePricingResultCache results);
}
