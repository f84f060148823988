package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;

/**
 * The class, PaymentObjectiveC, extends class PricingObjectiveC and implements
 * interface PricingObjective. The payment amount is computed within
 * method compute.
 *
 */
public class PaymentObjectiveC 
extends 		 PricingObjectiveC 
implements 	 PricingObjective
{
    /**
     * Computes the payment amount of the input Priceable.
     * @param priceable the priceable.
     * @param pricingSession the pricing context.
     * @param cache the PriceablePricingResultCache.
     * @param pricingModel the PricingModel.
     * It has to cast to PaymentCalculator for further computation.
     * @throws PricingException .
     */
	public void compute(
		Priceable priceable,
		PricingSession pricingSession,
		PriceablePricingResultCache cache,
		PricingModel pricingModel)
	throws PricingException
	{
		try 
        {
            // A model without PaymentCalculator is reported as a PricingException that names both
            // long names.
            PaymentCalculator calculator = (PaymentCalculator) pricingModel ;
            calculator.computePayment(priceable, this, pricingSession, cache) ;
        }
        catch (ClassCastException e) 
        {
            String str = pricingModel.getLongName() + " does not implement " +
             getLongName() ;
             
            // Any ClassCastException from inside computePayment also ends up here under the same
            // message.
            throw new PricingException(str) ;
        }
	}
	/**
	 * Creates a new pricing result for this objective.
	 * @return a PricingResult.
	 */
	public PricingResult createPricingResult()
	{
		// The payment result is a flow collection; the PV calculation reads totals back from it.
		InstrumentFlowCollectionPricingResult result = 
		PricingFactory.newInstrumentFlowCollectionPricingResult() ;
		
		return result ;
	}
}
