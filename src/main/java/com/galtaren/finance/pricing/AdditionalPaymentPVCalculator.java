/*
 * Declares the calculator contract for an additional payment's present value; a pricing model
 * implements computeAdditionalPaymentPV and receives the priceable, objective, session and result
 * cache.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.priceable.Priceable;

/**
 * Calculates the value of an additional payment
 */

public interface AdditionalPaymentPVCalculator  extends  Calculator
{  
	public void computeAdditionalPaymentPV(Priceable aPriceable, PricingObjective anObjective, PricingSession aPricingSession, PriceablePricingResultCache  theResultCache );
  
}
