package com.galtaren.finance.pricing;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.priceable.Priceable;

/**
 * 
 * <p>
 * Specifies in the PricingModel how to compute the PricingResult for a given Priceable.
 * </p>
 */
public interface PricingObjective extends Calculator
{

    /**
     * Computes pricing result for the input parameters.
     * 
     * @param priceableToPrice
     *            the priceable to price
     * @param pricingSession
     *            the associated pricing session
     * @param pricingResultCache
     *            the pricing result cache should give access to any pricingResults necessary for
     *            the pricing function.
     * @param pricingModel
     *            the pricing model
     */    
    public void compute(
        Priceable priceableToPrice,
        PricingSession pricingSession,
        PriceablePricingResultCache pricingResultCache,
        PricingModel pricingModel)
        throws PricingException;

    /**
     * Creates a PricingResult for this objective.
     */
    public PricingResult createPricingResult();

    /**
     * Get the constant index for the pricing objective to be placed in the cache for this
     * pm/priceable combination
     * 
     */
    public int getIndexForPricingResultCache();

    /**
     * Sets the index used for the pricing result cache.
     * 
     */
    public void setIndexForPricingResultCache(int anIndex);
}
