package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;

/**
 * Executes a Delta computation, which is assumed to be supported by the caller's
 * pricing model.
 */
public class DeltaObjectiveC extends PricingObjectiveC {
  /**
 * Computes the delta of the given priceable and decorates the caches with the results computed.
 *
 * @param priceable      The priceable for which delta is computed.
 * @param pricingSession Pricing session from which market data curves and
 *                       correlations should be extracted.
 * @param cache          A cache which is the source of dependent pricing objective results, and the
 *                       destination of this objectives computed pricing result
 * @param pm             The pricing model, expected to be a DeltaCalculator
 */
  public void compute(Priceable priceable,
                      PricingSession pricingSession, PriceablePricingResultCache cache, PricingModel pm)  throws
      PricingException {
    try {
      // The cast is how support is detected; a non-DeltaCalculator model throws here.
      DeltaCalculator calculator = (DeltaCalculator) pm;
      calculator.computeDelta(priceable, this, pricingSession, cache);
    }
    catch (ClassCastException e) {
      // Converted into a PricingException naming the model and objective.
      String str = pm.getLongName() + " does not implement " +
          this.getLongName();
      throw new PricingException(str);
    }
  }

  /**
 * Create the result for this pricing objective.
 * @return A new DoublePricingResult
 */
  public PricingResult createPricingResult() {
    // Delta is held as one double; calculators cast the result to DoublePricingResult.
    DoublePricingResult result = PricingFactory.newDoublePricingResult();
    return result;
  }
}
