/*
 * Dispatches the reset rate objective to a pricing model that must also be a ResetRateCalculator.
 * The model writes its result into the cache under this objective. The objective's result is a
 * fixed interest rate result.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;

/**
 * The Class ResetRateObjectiveC.
 */
public class ResetRateObjectiveC extends PricingObjectiveC implements PricingObjective {
	
	/**
	 * Sole Constructor.
	 */
	public ResetRateObjectiveC() {super();}

	/** Overridden
	 * @see com.galtaren.finance.pricing.PricingObjective#compute(Priceable, PricingSession, PriceablePricingResultCache, PricingModel)
	 */
	public void compute(
		Priceable priceable,
		PricingSession pricingSession,
		PriceablePricingResultCache cache,
		PricingModel pricingModel) throws PricingException {

		// Any ClassCastException in this block is reported as the model not implementing the
		// objective, including one raised inside computeResetRate.
		try {
			ResetRateCalculator calculator = (ResetRateCalculator) pricingModel;
			calculator.computeResetRate(priceable, this, pricingSession, cache);
		} 
		catch (ClassCastException cce) {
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
		// The calculator's output is stored in this fixed interest rate result type.
		FixedInterestRatePricingResult pricingResult = PricingFactory.newFixedInterestRatePricingResult();
		return pricingResult;
	}
}
