/*
 * Pricing objective that hands its work to the model through BERateFixedLegCalculator, and
 * supplies a double pricing result to hold the output.
 */
package com.galtaren.finance.swap;

import com.galtaren.finance.priceable.Priceable;
import com.galtaren.finance.pricing.PriceablePricingResultCache;
import com.galtaren.finance.pricing.PricingException;
import com.galtaren.finance.pricing.PricingFactory;
import com.galtaren.finance.pricing.PricingModel;
import com.galtaren.finance.pricing.PricingObjective;
import com.galtaren.finance.pricing.PricingObjectiveC;
import com.galtaren.finance.pricing.PricingResult;
import com.galtaren.finance.pricing.PricingSession;

public class BERateFixedLegObjectiveC extends PricingObjectiveC implements PricingObjective {
		@Override
	public void compute(Priceable priceable, PricingSession session, PriceablePricingResultCache cache,
			PricingModel model) throws PricingException {
		// A model that is not a BERateFixedLegCalculator fails the cast with ClassCastException,
		// which becomes a PricingException; one thrown inside the calculator call is caught the
		// same way.
		try {
			BERateFixedLegCalculator computeValue = (BERateFixedLegCalculator) model;
			computeValue.computeBERateFixedLeg(priceable, this, session, cache);
		} catch (ClassCastException ex) {
			// The message reads "<model long name> does not implement <objective long name>".
			String exMessage = model.getLongName();
			exMessage += " does not implement ";
			exMessage += this.getLongName();
			throw new PricingException(exMessage);
		}
	}

	@Override
	public PricingResult createPricingResult() {
		return PricingFactory.newDoublePricingResult();
	}
}
