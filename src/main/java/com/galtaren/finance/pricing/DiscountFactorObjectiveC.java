/*
 * Routes the discount factor objective to a pricing model by casting that model to
 * DiscountFactorCalculator, which writes a single double result into the cache.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;

public class DiscountFactorObjectiveC extends PricingObjectiveC
    implements PricingObjective {

  /**
   * Execute the DiscountFactorObjective computation on the given priceable.
   */
  public void compute(Priceable priceable, PricingSession pricingSession,
                      PriceablePricingResultCache cache,
                      PricingModel pricingModel) throws PricingException {
    try {
      // The cast is the only capability check, and a model lacking the interface leads to a
      // PricingException built from the model and objective long names.
      DiscountFactorCalculator calculator = (DiscountFactorCalculator)
          pricingModel;
      // The objective passes itself so the calculator can key its result in the cache through
      // getOrCreatePricingResult.
      calculator.computeDiscountFactor(priceable, this, pricingSession, cache);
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
