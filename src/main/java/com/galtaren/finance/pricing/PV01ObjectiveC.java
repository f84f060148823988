package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;

/**
 * The class, PV01ObjectiveC, extends class PricingObjectiveC and implements
 * interface PricingObjective. The value of pv01 is computed within method
 * compute.
 *
 */
public class PV01ObjectiveC 
extends 		 PricingObjectiveC 
implements 	 PricingObjective
{
    /**
     * Computes the present value of the pv01 of the input priceable.
     * @param priceable the Priceable.
     * @param pricingSession the pricing context.
     * @param cache the PriceablePricingResultCache.
     * @param pricingModel the PricingModel.
     * It has to cast to PV01Calculator for further computation.
     * @throws PricingException .
     */
	public void compute(
		Priceable priceable,
		PricingSession pricingSession,
		PriceablePricingResultCache cache,
		PricingModel pricingModel)
	throws PricingException
	{
		// The pricing model is checked only by casting it, so a model that lacks PV01Calculator is
		// reported as a PricingException, not a ClassCastException.
		try 
        {
            PV01Calculator calculator = (PV01Calculator) pricingModel ;
            calculator.computePV01(priceable, this, pricingSession, cache) ;
        }
        catch (ClassCastException e) 
        {
            String str = pricingModel.getLongName() + " does not implement " +
             getLongName() ;
             
            // The ClassCastException is not chained, so a cast failing inside computePV01 is
            // reported with this same message.
            throw new PricingException(str) ;
        }
	}
	/**
	 * Creates a new pricing result for this objective.
	 * @return a PricingResult.
	 */
	public PricingResult createPricingResult()
	{
		// PV01 results are instrument flow collections, the same kind of result used for PV and
		// payment.
		InstrumentFlowCollectionPricingResult result = 
		PricingFactory.newInstrumentFlowCollectionPricingResult() ;
		
		return result ;
	}
}
