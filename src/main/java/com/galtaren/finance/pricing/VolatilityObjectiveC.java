/*
 * Delegates volatility to a model implementing VolatilityCalculator; any ClassCastException,
 * including one thrown during computeVolatility, becomes a PricingException naming model and
 * objective. Results are new DoublePricingResults.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;

public class VolatilityObjectiveC extends PricingObjectiveC implements PricingObjective {
    
public void compute(Priceable priceable, PricingSession pricingSession,
			PriceablePricingResultCache cache, PricingModel pricingModel) throws PricingException {

	VolatilityCalculator calculator;	
	try {
		calculator = (VolatilityCalculator) pricingModel;	
		calculator.computeVolatility(priceable, this, pricingSession, cache); 
	}
	catch (ClassCastException e) {
		String message = pricingModel.getLongName() + " does not implement " + getLongName(); 
		throw new PricingException(message);
	}    	
}

public PricingResult createPricingResult() {
	return PricingFactory.newDoublePricingResult();
}
}
