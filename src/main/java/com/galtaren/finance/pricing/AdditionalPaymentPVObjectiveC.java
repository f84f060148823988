/*
 * Additional-payment PV objective that dispatches to a model implementing
 * AdditionalPaymentPVCalculator and creates instrument-flow-collection results, following the same
 * pattern as the accrual objective.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;

/**
 * The objective for pricing the value of an additional payment.
 *
 */
public class AdditionalPaymentPVObjectiveC extends PricingObjectiveC implements PricingObjective
{  
  public void compute(Priceable aPriceable, PricingSession aPricingSession, PriceablePricingResultCache  theResultCache, PricingModel aPricingModel) throws PricingException
  {  
    // A model without the calculator interface fails the cast, and the ClassCastException is
    // reported as a PricingException built from the model's and objective's long names.
    try 
      { ((AdditionalPaymentPVCalculator )aPricingModel).computeAdditionalPaymentPV(aPriceable, this, aPricingSession, theResultCache );  return; }
    catch (ClassCastException anError)
    { throw new PricingException( aPricingModel.getLongName() + " does not implement " + this.getLongName()); }
  }

  public PricingResult createPricingResult()
  {
    return PricingFactory.newInstrumentFlowCollectionPricingResult();
  }
  
}
