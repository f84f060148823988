package com.galtaren.finance.pricing;

/**
 * A pricing model for principal payment events.
 *
 */
public interface PrincipalPaymentEventPricingModel extends PaymentEventPricingModel, PVCalculator {
}
