package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;

public class ComputedInterestObjectiveC extends PricingObjectiveC
    implements PricingObjective {

  /**
   * Execute the Computed Interest objective on the given priceable.
   */

  public void compute(Priceable priceable, PricingSession pricingSession,
      PriceablePricingResultCache cache, PricingModel pricingModel)
      throws PricingException {

    // Cast the pricingModel to an Interest Calculator
    try {
      // A model that is not an InterestCalculator lands in the catch below and becomes a
      // PricingException.
      InterestCalculator calculator = (InterestCalculator) pricingModel;
      calculator.computeInterest(priceable, this, pricingSession, cache);
      return;
    }
    catch (ClassCastException e) {
      // The message names both the model and this objective so the mismatch can be traced.
      String str = pricingModel.getLongName() + " does not implement "
          + this.getLongName();
      throw new PricingException(str);
    }
  }
  /**
   * Create the result for this pricing objective.
   * @return      A new DoublePricingResult
   */
  public PricingResult createPricingResult() {
    DoublePricingResult result = PricingFactory.newDoublePricingResult();
    return result;
  }

}
