/*
 * Routes the rate sensitivity objective to a pricing model by casting that model to
 * DPvOfRateCalculator, which stores its value in the cache.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;

public class DPvOfRateObjectiveC extends PricingObjectiveC
    implements PricingObjective {

  /**
   * Execute the DPvOfRateObjective computation on the given priceable.
   */
  public void compute(Priceable priceable, PricingSession pricingSession,
                      PriceablePricingResultCache cache,
                      PricingModel pricingModel) throws PricingException {
    try {
      // A model without this calculator interface fails the cast here, and the exception becomes a
      // PricingException naming both the model and the objective.
      DPvOfRateCalculator calculator = (DPvOfRateCalculator) pricingModel;
      // Passing this lets the calculator find or create the result slot keyed by this objective in
      // the cache.
      calculator.computeDPvOfRate(priceable, this, pricingSession, cache);
    }
    catch (ClassCastException e) {
      String str = pricingModel.getLongName() + " does not implement " +
          this.getLongName();
      throw new PricingException(str);
    }
  }

  /**
   * Create the result for this pricing objective.
   * @return New DoublePricingResult
   */
  public PricingResult createPricingResult() {
    DoublePricingResult result = PricingFactory.newDoublePricingResult();
    return result;
  }

}
