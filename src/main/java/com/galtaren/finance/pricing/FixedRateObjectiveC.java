/*
 * Objective that computes a fixed rate by passing itself to the pricing model cast as a
 * FixedRateCalculator, and that creates a fixed interest rate result.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;

public class FixedRateObjectiveC
    extends PricingObjectiveC implements PricingObjective{

  public void compute(Priceable priceable, PricingSession pricingSession,
                      PriceablePricingResultCache results,
                      PricingModel pricingModel) throws PricingException {
    try {
      FixedRateCalculator calculator = (FixedRateCalculator) pricingModel;
      calculator.computeFixedRate(priceable, this, pricingSession, results);
    }
    catch (ClassCastException e) {
      // A model lacking FixedRateCalculator fails the cast, and any ClassCastException from inside
      // computeFixedRate is caught too. Either way it becomes a PricingException naming the model
      // and this objective.
      String message =
          pricingModel.getLongName() + " does not implement " + getLongName();
      throw new PricingException(message);
    }
  }

  public PricingResult createPricingResult() {
    FixedInterestRatePricingResult result = PricingFactory.newFixedInterestRatePricingResult();
    return result;
  }
}
