/*
 * Accrued-interest pricing objective that passes the work to the pricing model by casting it to
 * AccrualCalculator. It supplies an instrument-flow-collection result from PricingFactory for its
 * outcome.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;

/**
 * The objective for pricing accrued interest.
 *
 */
public class AccrualObjectiveC extends PricingObjectiveC implements PricingObjective{

  public void compute(Priceable aPriceable,
                      PricingSession aPricingSession,
                      PriceablePricingResultCache theResultCache,
                      PricingModel aPricingModel) throws PricingException {
    // The cast is the capability check. A model that is not an AccrualCalculator throws
    // ClassCastException, which is rethrown as a PricingException naming both the model and this
    // objective by long name.
    try {
      ((AccrualCalculator)aPricingModel).computeAccrual(aPriceable, this,
                                                        aPricingSession,
                                                        theResultCache);
    }
    catch (ClassCastException anError) {
      String errMsg = aPricingModel.getLongName() + " does not implement " +
                      this.getLongName();
      throw new PricingException(errMsg);
    }

  }


    public PricingResult createPricingResult() {
	return PricingFactory.newInstrumentFlowCollectionPricingResult();
    }


}
