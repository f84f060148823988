/*
 * Computes theta for a priceable under an objective and session; it returns nothing and is given
 * the result cache.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.priceable.Priceable;

public interface ThetaCalculator extends Calculator  {

	void computeTheta(
				Priceable priceable, 
				PricingObjective passedObjectiveIn, 		
				PricingSession pricingSession,
				PriceablePricingResultCache cache);


}
