package com.galtaren.finance.pricing;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.priceable.Priceable;

/**
 * The interface, PaymentCalculator, extends interface Calculator and is used
 * to evaluate payment objective.
 *
 */
public interface PaymentCalculator
extends Calculator
{
    /**
     * Computes the payment for the input Priceable.
     * @param priceable the Priceable.
     * @param paymentObjective the PricingObjective.
     * @param pricingSession the pricing context.
     * @param cache the PriceablePricingResultCache.
     */
	public void computePayment(
	              Priceable priceable,
	              PricingObjective paymentObjective,
	              PricingSession pricingSession,
	              PriceablePricingResultCache cache);
}
