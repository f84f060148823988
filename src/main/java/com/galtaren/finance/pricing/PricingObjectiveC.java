package com.galtaren.finance.pricing;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.priceable.Priceable;

/**
 * 
 * <p>
 * Implements the more straight-forward aspects of PricingObjective.
 * </p>
 */
public abstract class PricingObjectiveC extends CalculatorC implements PricingObjective
{
    /**
     * Stays 0 until setIndexForPricingResultCache is called. In the factory, only forward rate,
     * implied strike and implied volatility objectives set it.
     */
    protected int indexForPricingResultCache;

    /**
     * Constructor creates the Calculator.
     */
    public PricingObjectiveC()
    {
        super();
    }

    /**
     * Subclasses must implement compute and createPricingResult. This class only holds the cache
     * index.
     */
    public abstract void compute(Priceable p0, PricingSession p1, PriceablePricingResultCache p2,
            PricingModel p3) throws PricingException;

    public abstract PricingResult createPricingResult();

    /**
     * Get the constant index for the pricing objective to be placed in the cache for this
     * pm/priceable combination
     * 
     */
    public int getIndexForPricingResultCache()
    {
        return indexForPricingResultCache;
    }

    /**
     * Sets the index used for the pricing result cache.
     * 
     */
    public void setIndexForPricingResultCache(int anIndex)
    {
        indexForPricingResultCache = anIndex;
    }
}
