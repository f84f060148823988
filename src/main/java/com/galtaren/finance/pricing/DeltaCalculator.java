package com.galtaren.finance.pricing;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.priceable.Priceable;

/**
 * Calculators able to fill a delta result into the cache for a priceable.
 */
public interface DeltaCalculator extends Calculator {
    /**
      * Compute the delta of the given priceable, using the financial parameters
      * described by the given pricing session.  The financial parameters are not
      * included as function arguments and should be available through the pricing
      * session.
      * @param p                           The priceable to price
      * @param deltaObjective               The Delta objective to be priced
      * @param ps                          Pricing session which may contain market data
      *                                    quotes and curvers, and the valuation date or
      *                                    model assumptions to use for the valuation.
      * @param cache                       A cache structure which may be mined for
      *                                    subcomponent pricing computations, and should
      *                                    be decorated with the computed result.
      */
    public void computeDelta(Priceable p, PricingObjective deltaObjective,
                           PricingSession ps, PriceablePricingResultCache cache);
}
