package com.galtaren.finance.pricing;

/**
 * The interface, PaymentEventPricingModel, is a common interface for all
 * pricing models of payment events.
 *
 * @see com.galtaren.finance.financialEvent.PaymentEvent
 */
public interface PaymentEventPricingModel
extends EventPricingModel,
		PVCalculator,
		PaymentCalculator,
		DiscountFactorCalculator
{
}
