/*
 * Delegates theta to a model implementing ThetaCalculator; any ClassCastException, including one
 * thrown during computeTheta, becomes a PricingException naming model and objective. Results are
 * new DoublePricingResults.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;

public class ThetaObjectiveC extends PricingObjectiveC implements PricingObjective {
    
public void compute(Priceable priceable, PricingSession pricingSession,
			PriceablePricingResultCache cache, PricingModel pricingModel) throws PricingException {

	ThetaCalculator calculator;	
	try {
		calculator = (ThetaCalculator) pricingModel;	
		calculator.computeTheta(priceable, this, pricingSession, cache); 
	}
	catch (ClassCastException e) {
		String message = pricingModel.getLongName() + " does not implement " + getLongName(); 
		throw new PricingException(message);
	}    	
}

public PricingResult createPricingResult() {
	DoublePricingResult result = PricingFactory.newDoublePricingResult();	
	return result;
}
}
