package com.galtaren.finance.pricing;

/**
 * An interface for Interest Payment Event pricing models.
 */
public interface InterestPaymentEventPricingModel
      extends PaymentEventPricingModel,
              PVCalculator,
              DPvOfRateCalculator,
              PaymentCalculator,
              AccrualCalculator {
}
