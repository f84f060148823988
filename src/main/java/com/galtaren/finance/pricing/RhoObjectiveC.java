/*
 * Dispatches the rho objective to a pricing model that must also be a RhoCalculator. The model
 * stores its figure in the cache under this objective, as a double result.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;

/**
 * The Class RhoObjectiveC.
 */
public class RhoObjectiveC extends PricingObjectiveC implements PricingObjective{
	
	/**
	 * Sole Constructor.
	 */
	public RhoObjectiveC() {super();}

	/** Overridden
	 * @see com.galtaren.finance.pricing.PricingObjective#compute(Priceable, PricingSession, PriceablePricingResultCache, PricingModel)
	 */
	public void compute(
		Priceable priceable,
		PricingSession pricingSession,
		PriceablePricingResultCache cache,
		PricingModel pricingModel) throws PricingException {

		// The try block also covers computeRho, so a ClassCastException from inside the
		// calculation produces the same message.
		try {
			RhoCalculator calculator = (RhoCalculator) pricingModel;
			calculator.computeRho(priceable, this, pricingSession, cache);
		} catch (ClassCastException cce) {
			String message =
				pricingModel.getLongName()
					+ " does not implement "
					+ getLongName();
			throw new PricingException(message);
		}
	}

	/** Overridden
	 * @see com.galtaren.finance.pricing.PricingObjective#createPricingResult()
	 */
	public PricingResult createPricingResult() {
		// Rho is held as a single double value.
		DoublePricingResult pricingResult = PricingFactory.newDoublePricingResult();
		return pricingResult;
	}
}
