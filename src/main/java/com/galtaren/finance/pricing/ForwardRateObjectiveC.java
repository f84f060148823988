/*
 * Objective that computes a forward rate by passing itself to the pricing model cast as a
 * ForwardRateCalculator. Its result is a double pricing result.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;

public class ForwardRateObjectiveC
    extends PricingObjectiveC {
  public void compute(Priceable priceable, PricingSession pricingSession,
                      PriceablePricingResultCache results,
                      PricingModel pricingModel) throws PricingException {
    try {
      ForwardRateCalculator calculator = (ForwardRateCalculator) pricingModel;
      calculator.computeForwardRate(priceable, this, pricingSession, results);
    }
    catch (ClassCastException e) {
      // Catches a failed cast and any ClassCastException thrown inside computeForwardRate, and
      // rethrows them as a PricingException naming both the model and this objective.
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
