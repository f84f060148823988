package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;

/**
 * The interface PriceablePricingResultCache is for caching and keeping pricing results according
 * to their objectives. This is intended to avoid duplicate computation of the same objective.
 */
public interface PriceablePricingResultCache
{
	/**
	 * Returns the PricingResult associated with a specified objective.
	 * If a PricingResult doesn't exist, create and return a new one.
	 * @param objective											A pricing objective.
	 * @return													The PricingResult associated with the objective.
	 */
	public PricingResult getOrCreatePricingResult(
		PricingObjective objective) ;
		
	/**
	 * Returns a cache for sub-Objectives of an Object
	 * @return the existing or a newly created sub-cache
	 */
	public PriceablePricingResultCache getOrCreateSubCache() ;

	/**
	 * Returns the Priceable corresponding to this cache.
	 * @return	the priceable corresponding to this cache.
	 */
	public Priceable getPriceable() ;

	/**
	 * Returns the PricingResult associated with a specified pricing objective.
	 * If the PricingResult doesn't exist in the cache, null is returned.
	 * @param objective											A pricing objective.
	 * @return													The PricingResult associated with the objective,
	 *															or null if no PricingResult exists in this cache for the PricingObjective.
	 */
	public PricingResult getPricingResult(
		PricingObjective objective) ;
	
	/**
	 * Sets the priceable corresponding to this cache.
	 * @param priceable											Priceable whose complete pricing result is associated
	 *															with this cache.
	 */
	public void setPriceable(
		Priceable priceable) ;
}
