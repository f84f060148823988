/*
 * Delegates vega to a model implementing VegaCalculator; any ClassCastException, including one
 * thrown during computeVega, becomes a PricingException naming model and objective. Results are
 * new DoublePricingResults.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;

public class VegaObjectiveC extends PricingObjectiveC implements PricingObjective {
    
public void compute(Priceable priceable, PricingSession pricingSession,
			PriceablePricingResultCache cache, PricingModel pricingModel) throws PricingException {

	VegaCalculator calculator;	
	try {
		calculator = (VegaCalculator) pricingModel;	
		calculator.computeVega(priceable, this, pricingSession, cache); 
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
