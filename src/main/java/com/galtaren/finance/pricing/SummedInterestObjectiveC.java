/*
 * Hands summed interest computation to the pricing model, which must implement InterestCalculator;
 * otherwise the ClassCastException becomes a PricingException naming the model and this objective.
 * A ClassCastException raised inside computeSummedInterest is reported the same way. Results are
 * new DoublePricingResults.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;

public class SummedInterestObjectiveC extends PricingObjectiveC implements PricingObjective {
    
public void compute(Priceable priceable, PricingSession pricingSession,
			PriceablePricingResultCache cache, PricingModel pricingModel) throws PricingException {

	InterestCalculator calculator;	
	try {
		calculator = (InterestCalculator) pricingModel;	
		calculator.computeSummedInterest(priceable, this, pricingSession, cache); 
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
