package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;

import java.util.Vector;

/**
 * Implementation of Class PriceablePricingResultCache.
 *
 */
public class PriceablePricingResultCacheC
implements PriceablePricingResultCache
{
	/**
	 * Vector to store pricing results with corresponding indices.
	 */
	protected Vector cachedResults = new Vector() ;	// Use a vector of results indexed by PricingObjective index
	/**
	 * Priceable of interest.
	 */
	protected Priceable currentPriceable ;
	/**
	 * Sub cache of the PriceablePricingResult cache.
	 */
	protected PriceablePricingResultCache subCache ;
	/**
     * Constructs and returns the PricingResult associated with a specified objective.
     *
     * @param objective the PricingObjective.
     * @return pricing result.
	 */

	public PricingResult getOrCreatePricingResult(
		PricingObjective objective)
	{
		PricingResult result = getPricingResult(objective) ;

		if (result == null)
		{
			result = objective.createPricingResult() ;
			result.setObjective(objective) ;

			int index = objective.getIndexForPricingResultCache() ;

			// Grows the vector with null slots so that set() at a sparse index does not throw.
			cachedResults.setSize(Math.max(cachedResults.size(), index + 1)) ;

			// Each objective owns one slot, decided by its cache index, so two objectives that
			// share an index overwrite each other's result.
			cachedResults.set(index, result) ;
		}

		return result ;

	}

   /**
    * Returns the sub-cache, creating it on first use.
    *
    * @return the PriceablePricingResultCache used as sub-cache.
    */

	public PriceablePricingResultCache getOrCreateSubCache()
	{
		// The sub-cache is created lazily, once, and then shared by every caller.
		if (subCache == null)
		{
			subCache = PricingModelFactory.newPriceablePricingResultCache() ;
		}

		return subCache ;
	}

  /**
	 * Returns the Priceable of interest.
     *
	 * @return the Priceable of interest.
	 */

	public Priceable getPriceable()
	{
		return currentPriceable ;
	}

    /**
     * Returns the PricingResult associated with a specified objective.
     *
     * @param objective the PricingObjective.
     *
     * @return pricing result.
     */

	public PricingResult getPricingResult(
		PricingObjective objective)
	{
		int index = objective.getIndexForPricingResultCache() ;

		// Grow the vector so that reading an index not yet stored
		// returns null instead of failing

		cachedResults.setSize(Math.max(cachedResults.size(), index + 1)) ;

		// A slot never written returns null; that is the signal getOrCreatePricingResult uses to
		// create a new result.
		PricingResult result = (PricingResult) cachedResults.get(index) ;

		return result ;
	}

    /**
     * Sets the Priceable of interest.
     *
     * @param priceable the Priceable of interest.
	 */

	public void setPriceable(
		Priceable priceable)
	{
		currentPriceable = priceable ;
	}
}
