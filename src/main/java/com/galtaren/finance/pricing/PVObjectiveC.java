package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;

/**
 * The class, PVObjectiveC, extends class PricingObjectiveC and implements
 * interface PricingObjective. The present value is computed within
 * method compute.
 *
 */
public class PVObjectiveC 
extends 		 PricingObjectiveC 
implements 	 PricingObjective
{
    /**
     * Computes the present value of the input priceable.
     * @param priceable the priceable.
     * @param pricingSession the pricing context.
     * @param cache the PriceablePricingResultCache.
     * @param pricingModel the PricingModel.
     * It has to cast to PVCalculator for further computation.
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
            // A model without PVCalculator is turned into a PricingException by the catch below.
            PVCalculator calculator = (PVCalculator) pricingModel ;
            calculator.computePV(priceable, this, pricingSession, cache) ;
        }
        catch (ClassCastException e) 
		{
            String str = pricingModel.getLongName() + " does not implement " +
             getLongName() ;
             
            // A ClassCastException thrown from inside computePV is also caught and reported as the
            // model not implementing PV.
            throw new PricingException(str) ;
        }
	}
	/**
	 * Creates a new pricing result for this objective.
	 * @return a PricingResult.
	 */
	public PricingResult createPricingResult()
	{
		// Models writing into this result must cast it to InstrumentFlowCollectionPricingResult.
		InstrumentFlowCollectionPricingResult result = 
		PricingFactory.newInstrumentFlowCollectionPricingResult() ;
		
		return result ;
	}
}
