/*
 * Objective that computes implied volatility by passing itself to the pricing model cast as an
 * ImpliedVolatilityCalculator. Its result is a double pricing result.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;

public class ImpliedVolatilityObjectiveC
    extends PricingObjectiveC {
  public void compute(Priceable priceable, PricingSession pricingSession,
                      PriceablePricingResultCache results,
                      PricingModel pricingModel) throws
      PricingException {
    try {
      ImpliedVolatilityCalculator calculator = (ImpliedVolatilityCalculator) pricingModel;
      calculator.computeImpliedVolatility(priceable, this, pricingSession,
                                          results);
    }
    catch (ClassCastException e) {
      // Catches a failed cast and any ClassCastException raised inside computeImpliedVolatility,
      // and rethrows them as a PricingException whose message names both the model and this
      // objective.
      String message =
          pricingModel.getLongName() + " does not implement " + getLongName();
      throw new PricingException(message);
    }
  }

  public PricingResult createPricingResult() {
    DoublePricingResult result = PricingFactory.newDoublePricingResult();
    return result;
  }
}
