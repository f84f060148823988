/*
 * Declares the calculator contract for accrued interest: a pricing model implements computeAccrual
 * to handle a priceable for an objective, given the session and result cache.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.priceable.Priceable;

/**
 * Calculates the accrued interest.
 */
public interface AccrualCalculator extends Calculator {
    public void computeAccrual(Priceable aPriceable,
			       PricingObjective anObjective,
			       PricingSession aPricingSession, 
			       com.galtaren.finance.pricing.PriceablePricingResultCache theResultCache);
}
