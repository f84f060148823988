package com.galtaren.finance.pricing;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.priceable.Priceable;

/**
 * Calculators that can report the sensitivity of PV to a rate.
 */
public interface DPvOfRateCalculator extends Calculator {

  /**
   * Compute the sensitivity of the present value to the rate for the given priceable,
   * using the financial parameters described by the given pricing session.  The
   * financial parameters are not included as function arguments and should be
   * available through the pricing session.
   * @param p             The priceable to price
   * @param po            The objective to be priced
   * @param ps            Pricing session which may contain market data
   *                              quotes and curves, and the valuation date or
   *                              model assumptions to use for the valuation
   * @param cache                 A cache structure which may be mined for overlapping
   *                              pricing computations, and should be decorated
   *                              with computed pricing results
   */
  public void computeDPvOfRate(Priceable p, PricingObjective po, PricingSession ps,
                        PriceablePricingResultCache cache);
}
