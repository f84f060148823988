/*
 * Objective that computes gamma by passing itself to the pricing model cast as a GammaCalculator.
 * Its result is a double pricing result.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;

public class GammaObjectiveC
    extends PricingObjectiveC {
  public void compute(Priceable priceable, PricingSession pricingSession,
                      PriceablePricingResultCache results,
                      PricingModel pricingModel) throws PricingException {
    try {
      GammaCalculator calculator = (GammaCalculator) pricingModel;
      calculator.computeGamma(priceable, this, pricingSession, results);
    }
    catch (ClassCastException e) {
      // A failed cast, or any ClassCastException from inside computeGamma, is rethrown as a
      // PricingException naming both the model and this objective.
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
