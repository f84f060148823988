/*
 * Combines the event pricing model contract with reset-rate calculation; forecastBasicRate reaches
 * reset models through this type.
 */
package com.galtaren.finance.pricing;

public interface InterestRateResetEventPricingModel
extends
EventPricingModel,
ResetRateCalculator {

}
