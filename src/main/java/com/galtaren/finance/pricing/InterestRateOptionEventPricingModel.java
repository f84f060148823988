package com.galtaren.finance.pricing;

/**
 * An interface for interest rate option pricing models.
 */
public interface InterestRateOptionEventPricingModel
      extends EventPricingModel,
              PVCalculator,
              DeltaCalculator,
              GammaCalculator,
              RhoCalculator,
              ThetaCalculator,
              VegaCalculator,
              VolatilityCalculator {
}
