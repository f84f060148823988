/*
 * Event pricing model that also implements both FixedRateCalculator and InterestCalculator.
 */
package com.galtaren.finance.pricing;

public interface InterestCalculationEventPricingModel
    extends
    EventPricingModel,
    FixedRateCalculator, InterestCalculator {
}
